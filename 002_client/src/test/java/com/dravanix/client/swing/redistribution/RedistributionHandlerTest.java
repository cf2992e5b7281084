/*
 * Exercises redistribution between new users. Alice shares and delivers content to bob before he
 * has a SecuPass, so nothing can be granted until he has one. After
 * RedistributionHandler.redistribute runs under alice, bob can decrypt the delivery message and
 * download both the delivered file and the shared file. The second test drives DownloadPanel
 * through the state change the notice triggers. The third subclasses RedistributionPanel to record
 * which thread its check, key unlocking and success views run on. Each test makes its own users,
 * so none depends on another.
 */
package com.dravanix.client.swing.redistribution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.SecuPassException;
import com.dravanix.client.swing.panel.DownloadPanel;
import com.dravanix.client.swing.panel.RedistributionPanel;
import com.dravanix.client.swing.util.LookAndFeelUtil;
import com.dravanix.model.IDelivery;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IDownloadService;
import com.dravanix.service.IShareService;
import com.dravanix.service.delivery.IDeliveryComposite;
import com.dravanix.service.transfer.http.IHttpDownloadProcess;
import com.dravanix.service.transfer.http.IHttpUploadProcess;
import com.dravanix.testsupport.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sender grants pending access from the redistribution tab, and the recipient's tabs wait for it. */
class RedistributionHandlerTest {

	/** Invited to a level-20 share and sent a level-30 delivery before he had a SecuPass, bob gets access once he has one and alice redistributes. */
	@Test
	void pendingAccessIsGrantedOnceTheRecipientHasSecuPass(@TempDir Path dir) throws Exception {
		IClientContext alice = StandIn.loginNewUser();
		StandIn.secuPass(alice, "alice-secret");
		IClientContext bob = StandIn.loginNewUser();
		String share = StandIn.home(alice).getUuid();
		Path file = Files.writeString(dir.resolve("plan.txt"), "the plan");
		alice.getServiceInstance(IHttpUploadProcess.class).upload(share, new File[] { file.toFile() }, 20);
		alice.getServiceInstance(IShareService.class).inviteUserToShare(share, List.of(bob.getUser().getEmail()));
		// The delivery goes to bob's email at level 30; its uuid is kept for the later message
		// lookup and download ticket.
		String delivery = StandIn.deliver(alice, 30, file, "secret body", bob.getUser().getEmail());

		// without bob's public key there is nothing alice could grant; bob's shares and download tabs wait
		assertFalse(new RedistributionHandler(alice).isRedistributionRequired());
		// Once bob has a SecuPass there is something to grant. Until alice redistributes, his
		// share access is reported as pending and the delivery message has no access descriptor
		// for him.
		StandIn.secuPass(bob, "bob-secret");
		IShareService bobShares = bob.getServiceInstance(IShareService.class);
		IDelivery received = bob.getServiceInstance(IDeliveryService.class).findDeliveryByUuid(delivery);
		assertTrue(bobShares.isShareRedistributionRequiredForLoggedInUser(share));
		assertNull(bob.getAccessManager().findAccessDescriptorForLoggedInUser(received.getMessage()));

		// Order matters here: the question must turn true only after bob's SecuPass exists. A
		// handler built after redistribute must find nothing left to grant.
		RedistributionHandler handler = new RedistributionHandler(alice);
		assertTrue(handler.isRedistributionRequired());
		assertTrue(handler.redistribute());
		assertFalse(new RedistributionHandler(alice).isRedistributionRequired());

		// Each path bob reads now changes: the share is no longer pending, the message has an
		// access descriptor and decrypts, and both downloads yield the uploaded text.
		assertFalse(bobShares.isShareRedistributionRequiredForLoggedInUser(share));
		assertNotNull(bob.getAccessManager().findAccessDescriptorForLoggedInUser(received.getMessage()));
		assertEquals("secret body", bob.getServiceInstance(IDeliveryComposite.class).decryptMessage(received.getMessage()));
		// The delivery is downloaded into its own folder, apart from the share download below, so
		// the two copies of plan.txt cannot overwrite each other.
		bob.getServiceInstance(IHttpDownloadProcess.class).download(
				bob.getServiceInstance(IDownloadService.class).createDownloadTicketForDelivery(delivery), Files.createDirectory(dir.resolve("delivery")));
		assertEquals("the plan", Files.readString(dir.resolve("delivery/plan.txt")));
		bob.getServiceInstance(IHttpDownloadProcess.class).downloadNodes(new HashSet<>(bobShares.findChildren(share)), Files.createDirectory(dir.resolve("share")));
		assertEquals("the plan", Files.readString(dir.resolve("share/plan.txt")));
	}

	/** Bob opens the delivery while its key is pending; after alice redistributes, the notice returns the tab to NEW and one click starts one download. */
	@Test
	void downloadTabStartsOneDownloadAfterTheNotice(@TempDir Path dir) throws Exception {
		// The icon font is registered before any panel builds its icons.
		LookAndFeelUtil.registerFontAwesome();
		IClientContext alice = StandIn.loginNewUser();
		StandIn.secuPass(alice, "alice-secret");
		IClientContext bob = StandIn.loginNewUser();
		String delivery = StandIn.deliver(alice, 30, Files.writeString(dir.resolve("plan.txt"), "the plan"), "secret body", bob.getUser().getEmail());
		StandIn.secuPass(bob, "bob-secret");
		// Bob's panel is built on the event thread while the delivery's key is still pending;
		// invokeAndWait returns only after create has finished.
		DownloadPanel panel = new DownloadPanel((ClientContextImpl) bob, delivery);
		SwingUtilities.invokeAndWait(panel::create);
		// Alice redistributes after bob's panel already exists, so the panel must react to the
		// change rather than see it at creation.
		assertTrue(new RedistributionHandler(alice).redistribute());
		// what the notice's close button does
		SwingUtilities.invokeAndWait(() -> panel.setState(DownloadPanel.State.NEW));
		// The start button is found by its label among all the panel's components; orElseThrow
		// fails the test if the NEW state shows no such button.
		AbstractButton start = StandIn.components(panel).filter(AbstractButton.class::isInstance).map(AbstractButton.class::cast)
				.filter(b -> Messages.LBL_DOWNLOAD_START.equals(b.getText())).findFirst().orElseThrow();
		// A single listener shows that returning to NEW did not attach a second one to the same
		// button, so one click starts one download.
		assertEquals(1, start.getActionListeners().length);
	}

	/** The redistribution tab's check and its redistribution run off the event thread, and each shows its success view on it. */
	@Test
	void redistributionTabWorksOffTheEventThread() throws Exception {
		LookAndFeelUtil.registerFontAwesome();
		IClientContext alice = StandIn.loginNewUser();
		StandIn.secuPass(alice, "alice-secret");
		// success view after the check, key unlocked, success view after the redistribution
		List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
		// checked opens at the first success view, after the check. redistributed needs two
		// success views, the second after the redistribution; both latches count down in the same
		// override.
		CountDownLatch checked = new CountDownLatch(1);
		CountDownLatch redistributed = new CountDownLatch(2);
		// Each override records, before delegating to the real behaviour, whether the call ran on
		// the event dispatch thread.
		RedistributionPanel panel = new RedistributionPanel((ClientContextImpl) alice) {
			@Override
			protected void decryptPrivateKey(IClientContext client, String secuPass) throws SecuPassException {
				onEventThread.add(SwingUtilities.isEventDispatchThread());
				super.decryptPrivateKey(client, secuPass);
			}

			@Override
			protected void prepareSuccessView(String header, String text) {
				onEventThread.add(SwingUtilities.isEventDispatchThread());
				super.prepareSuccessView(header, text);
				checked.countDown();
				redistributed.countDown();
			}
		};
		SwingUtilities.invokeAndWait(panel::create);
		// create runs the check off the event thread, so the test waits on the latch rather than
		// asserting right after invokeAndWait.
		assertTrue(checked.await(30, TimeUnit.SECONDS));
		// The SecuPass field is looked up only after the first success view, once the check has
		// finished.
		JPasswordField secuPass = StandIn.components(panel).filter(JPasswordField.class::isInstance).map(JPasswordField.class::cast).findFirst().orElseThrow();
		SwingUtilities.invokeAndWait(() -> {
			secuPass.setText("alice-secret");
			// The action is fired on the event thread with a null event; the key unlocking it
			// leads to is expected to be recorded off that thread.
			panel.actionPerformed(null);
		});
		assertTrue(redistributed.await(30, TimeUnit.SECONDS));
		// Exactly three entries in call order; an extra hook call or a call on the other thread
		// breaks the equality.
		assertEquals(List.of(true, false, true), onEventThread);
	}
}
