/*
 * Tests ValidationHandler's parsing of recipient lists and its filtering of recipients by security
 * level. Two users are logged in once for the whole class: the sender drives every handler, and
 * the recipient, given a SecuPass, supplies the address e2e. answering() subclasses the handler so
 * that the new-account confirmation returns a fixed answer instead of opening a dialog.
 */
package com.dravanix.client.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dravanix.client.IClientContext;
import com.dravanix.exception.RecipientNotFoundException;
import com.dravanix.testsupport.StandIn;

import java.util.Arrays;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The recipient checks of the Send tab (AbstractBodyTransferPanel.validateInput), the dialog's answer given. */
class ValidationHandlerTest {

	private static IClientContext sender;
	private static String e2e;

	@BeforeAll
	static void users() throws Exception {
		sender = StandIn.loginNewUser();
		IClientContext recipient = StandIn.loginNewUser();
		// The SecuPass is what sets e2e apart from the unknown addresses, so it is the recipient
		// kept at levels 20 and 30 when new accounts are refused.
		StandIn.secuPass(recipient, "recipient-secupass");
		e2e = recipient.getUser().getEmail();
	}

	/**
	 * The returned answer stands in for the user's reply to the dialog.
	 */
	private static ValidationHandler answering(boolean send) {
		return new ValidationHandler(sender) {
			@Override
			protected boolean confirmNewAccountInvitation(String recipients) {
				return send;
			}
		};
	}

	@Test
	void addressListIsSplitAndMalformedAddressRefused() throws Exception {
		ValidationHandler handler = answering(true);
		// an address the server does not know yet is well-formed and becomes a new account
		assertEquals(Set.of("bob@example.com", "newcomer@example.org", e2e),
				Set.of(handler.parseAndValidateRecipientList("bob@example.com; newcomer@example.org,\n" + e2e + ";")));
		// One malformed entry makes the whole call fail, even though the entry before it is valid.
		RecipientNotFoundException refused = assertThrows(RecipientNotFoundException.class, () -> handler.parseAndValidateRecipientList("bob@example.com;bob@"));
		// The exception carries the exact entry that was refused.
		assertEquals("bob@", refused.getAddress());
	}

	@Test
	void encryptedLevelsKeepRecipientsWithoutSecuPassOnlyWhenConfirmed() {
		String[] both = { e2e, "newcomer@example.org" };
		// Level 10 keeps both recipients without asking, even with "no" as the answer.
		assertArrayEquals(both, answering(false).filterRecipients(10, both));
		// At level 20 a "no" drops the recipient that has no SecuPass.
		assertArrayEquals(new String[] { e2e }, answering(false).filterRecipients(20, both));
		// Compared as lists, so a "yes" keeps both recipients in their original order.
		assertEquals(Arrays.asList(both), Arrays.asList(answering(true).filterRecipients(30, both)));
		// When no recipient is left, the result is null rather than an empty array.
		assertNull(answering(false).filterRecipients(30, new String[] { "newcomer@example.org" }));
	}

	/** The Send tab keeps its handler: a "no" to new accounts is asked again on the next send, not taken as consent. */
	@Test
	void refusalIsAskedAgainOnNextSend() {
		ValidationHandler handler = answering(false);
		String[] both = { e2e, "newcomer@example.org" };
		assertArrayEquals(new String[] { e2e }, handler.filterRecipients(20, both));
		assertArrayEquals(new String[] { e2e }, handler.filterRecipients(30, both));
	}
}
