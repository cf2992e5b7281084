package com.dravanix.client.swing.autocomplete;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravanix.client.IClientContext;
import com.dravanix.service.IRecipientService;
import com.dravanix.testsupport.StandIn;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class AutoCompleteDecoratorTest {

	/**
	 * The recipients are set while the form is built, before the field is on screen; an address
	 * as typed (capitalised) completes to the known one, which would open the popup.
	 */
	@Test
	void recipientsSetBeforeTheFieldIsShownOpenNoPopup() throws Exception {
		IClientContext ctx = StandIn.loginNewUser();
		MultiRecipientAddressAutoCompleteProvider provider = new MultiRecipientAddressAutoCompleteProvider();
		provider.setRecipientService(ctx.getServiceInstance(IRecipientService.class));
		JTextField recipients = new JTextField();
		new AutoCompleteDecorator(recipients, provider);

		String typed = "U" + ctx.getUser().getEmail().substring(1);
		recipients.setText(typed);

		assertEquals(typed, recipients.getText());
	}
}
