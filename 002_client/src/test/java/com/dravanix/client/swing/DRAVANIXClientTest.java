/*
 * Builds the client panel for a newly logged-in user, publishes a SecuPass change, and then checks
 * that a panel sent in a later notification event is still placed into the window's overlay.
 */
package com.dravanix.client.swing;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dravanix.client.IClientContext;
import com.dravanix.client.clients.builder.DRAVANIXClientBuilder;
import com.dravanix.client.clients.parameters.StandaloneParamProvider;
import com.dravanix.client.event.impl.ClientEventAddNotification;
import com.dravanix.client.event.impl.ClientEventSecuPassKeyChanged;
import com.dravanix.client.swing.util.LookAndFeelUtil;
import com.dravanix.testsupport.StandIn;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DRAVANIXClientTest {

	/** The tabs rebuilt after a SecuPass change, an upload's progress panel still reaches the window's overlay. */
	@Test
	void notificationsReachTheWindowAfterASecuPassChange() throws Exception {
		LookAndFeelUtil.registerFontAwesome();
		IClientContext ctx = StandIn.loginNewUser();
		DRAVANIXClientBuilder.createPanel(ctx, new StandaloneParamProvider(new String[] { "dravanix://open?dravanixBaseUrl=" + StandIn.url() }));
		ctx.getPublisher().publish(new ClientEventSecuPassKeyChanged());
		// Waiting for an empty task drains the Swing event queue, so whatever the SecuPass event
		// queued on that thread has run before the notification is published.
		SwingUtilities.invokeAndWait(() -> {
		});

		JPanel progress = new JPanel();
		ctx.getPublisher().publish(new ClientEventAddNotification(progress));

		// The panel gets a parent only if a listener added it to a container.
		assertNotNull(progress.getParent(), "the progress panel is not in the overlay");
	}
}
