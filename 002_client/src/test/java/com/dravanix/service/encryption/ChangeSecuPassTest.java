/*
 * Tests the SecuPass change in EncryptionCompositeImpl end to end, using users created by StandIn,
 * and tests the Swing tab that drives it. Each case sets up users, files and access keys, runs
 * change(), which calls changeSecuPass and then resetSecuPassKey as the tab does, and then checks
 * which SecuPass validates, that no public key lock is left, and that files and messages still
 * decrypt after enableSecuPass with the new secret. The last case overrides ChangePasswordPanel's
 * state hooks to inject a concurrent change and to record on which thread the change finishes, and
 * it polls the panel's status between calls on the event thread.
 */
package com.dravanix.service.encryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.client.IClientContext;
import com.dravanix.client.SecuPassException;
import com.dravanix.client.swing.panel.ChangePasswordPanel;
import com.dravanix.client.swing.panel.ChangePasswordPanel.CHANGEPASSWORDSTATUS;
import com.dravanix.client.swing.util.LookAndFeelUtil;
import com.dravanix.dto.UserDTO;
import com.dravanix.exception.CryptoRuntimeException;
import com.dravanix.model.IDelivery;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IDownloadService;
import com.dravanix.service.IKeyService;
import com.dravanix.service.IShareService;
import com.dravanix.service.delivery.IDeliveryComposite;
import com.dravanix.service.transfer.http.IHttpDownloadProcess;
import com.dravanix.service.transfer.http.IHttpUploadProcess;
import com.dravanix.testsupport.StandIn;
import com.dravanix.util.CryptoUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings dialog's SecuPass tab (ChangePasswordPanel) calls changeSecuPass, then resetSecuPassKey. */
class ChangeSecuPassTest {

	/** Every access key is re-encrypted: the old SecuPass no longer unlocks, the new one does; own files and received level-30 messages stay readable. */
	@Test
	void changeKeepsFilesAndMessagesReadable(@TempDir Path dir) throws Exception {
		IClientContext sender = StandIn.loginNewUser();
		StandIn.secuPass(sender, "sender-secret");
		IClientContext ctx = StandIn.loginNewUser();
		StandIn.secuPass(ctx, "old-secret");
		Path file = Files.writeString(dir.resolve("plan.txt"), "the plan");
		// Uploading at level 20 into the user's own home gives them a file whose access key was
		// made under the old SecuPass.
		ctx.getServiceInstance(IHttpUploadProcess.class).upload(StandIn.home(ctx).getUuid(), new File[] { file.toFile() }, 20);
		// The sender delivers at level 30 to ctx, so the message body and the attached file are
		// encrypted for ctx before the change.
		String delivery = StandIn.deliver(sender, 30, file, "secret body", ctx.getUser().getEmail());

		EncryptionCompositeImpl ec = change(ctx, "old-secret", "new-secret");
		assertFalse(ec.validateSecuPassKeyForLoggedInUser("old-secret"));
		assertTrue(ec.validateSecuPassKeyForLoggedInUser("new-secret"));
		// After the change the public key must be left unlocked.
		assertNull(ctx.getUser(true).getPublicKeyLock());

		// The context has to be unlocked with the new SecuPass before anything can be decrypted.
		ctx.enableSecuPass("new-secret");
		IDelivery d = ctx.getServiceInstance(IDeliveryService.class).findDeliveryByUuid(delivery);
		assertEquals("secret body", ctx.getServiceInstance(IDeliveryComposite.class).decryptMessage(d.getMessage()));
		// The delivered file is fetched with a download ticket into its own folder, so it cannot
		// be confused with the home copy downloaded below.
		ctx.getServiceInstance(IHttpDownloadProcess.class).download(
				ctx.getServiceInstance(IDownloadService.class).createDownloadTicketForDelivery(delivery), Files.createDirectory(dir.resolve("delivery")));
		assertEquals("the plan", Files.readString(dir.resolve("delivery/plan.txt")));
		ctx.getServiceInstance(IHttpDownloadProcess.class).downloadNodes(
				new HashSet<>(ctx.getServiceInstance(IShareService.class).findChildren(StandIn.home(ctx).getUuid())), Files.createDirectory(dir.resolve("home")));
		assertEquals("the plan", Files.readString(dir.resolve("home/plan.txt")));
	}

	/** A new SecuPass against the policy, and a wrong current one, are refused before anything changes. */
	@Test
	void refusedChangesLeaveTheKeyAlone() throws Exception {
		IClientContext ctx = StandIn.loginNewUser();
		StandIn.secuPass(ctx, "old-secret");
		EncryptionCompositeImpl ec = ctx.getServiceInstance(EncryptionCompositeImpl.class);
		// "short" breaks the SecuPass policy and is refused with SecuPassException; a wrong
		// current SecuPass fails as CryptoRuntimeException instead.
		assertThrows(SecuPassException.class, () -> ec.changeSecuPass("old-secret", "short"));
		assertThrows(CryptoRuntimeException.class, () -> ec.changeSecuPass("wrong-secret", "new-secret"));
		// After both refusals the old SecuPass still unlocks and no lock is left behind.
		assertTrue(ec.validateSecuPassKeyForLoggedInUser("old-secret"));
		assertNull(ctx.getUser(true).getPublicKeyLock());
	}

	/** An access key that no longer decrypts is checked against the server's hash and deleted; the others are carried over. */
	@Test
	void undecryptableKeyIsDeleted(@TempDir Path dir) throws Exception {
		IClientContext ctx = StandIn.loginNewUser();
		StandIn.secuPass(ctx, "old-secret");
		ctx.getServiceInstance(IHttpUploadProcess.class).upload(StandIn.home(ctx).getUuid(), new File[] { Files.writeString(dir.resolve("a.txt"), "kept").toFile() }, 20);
		UserDTO user = ctx.getUser();
		CryptoUtil crypto = CryptoUtil.getInstance();
		// made for another key pair, but filed under the user's current key
		String foreignKey = crypto.encryptAccessKey(crypto.generateRandomAESKey(256), crypto.generateRandomRSAKeyPair(2048).getPublic());
		IKeyService keys = ctx.getServiceInstance(IKeyService.class);
		// Filing the foreign key under the user's own public key hash makes the change try to
		// decrypt it with the user's private key, which fails.
		keys.createAccessDescriptorForAccessibleUuid(user.getUuid(), foreignKey, user.getPublicKeyHash(), "lost-accessible");

		change(ctx, "old-secret", "new-secret");
		// The undecryptable descriptor is gone after the change.
		assertFalse(keys.hasUserAccessDescriptorForAccessible("lost-accessible", user.getUuid()));
		ctx.enableSecuPass("new-secret");
		ctx.getServiceInstance(IHttpDownloadProcess.class).downloadNodes(
				new HashSet<>(ctx.getServiceInstance(IShareService.class).findChildren(StandIn.home(ctx).getUuid())), dir.resolve("out"));
		// The file's valid key was carried over, so its content still decrypts.
		assertEquals("kept", Files.readString(dir.resolve("out/a.txt")));
	}

	/** More than one batch (200) with an undecryptable key in the first: every valid key is still carried over. */
	@Test
	void deletedKeyDoesNotSkipTheNextBatch() throws Exception {
		IClientContext ctx = StandIn.loginNewUser();
		StandIn.secuPass(ctx, "old-secret");
		UserDTO user = ctx.getUser();
		CryptoUtil crypto = CryptoUtil.getInstance();
		IKeyService keys = ctx.getServiceInstance(IKeyService.class);
		// The undecryptable key is created first, followed by 200 valid ones, so 201 descriptors
		// cannot fit in one batch of 200.
		keys.createAccessDescriptorForAccessibleUuid(user.getUuid(),
				crypto.encryptAccessKey(crypto.generateRandomAESKey(256), crypto.generateRandomRSAKeyPair(2048).getPublic()), user.getPublicKeyHash(), "lost-accessible");
		java.security.PublicKey own = crypto.deserializePublicKeyFromPEM(user.getPublicKey());
		for (int i = 0; i < 200; i++) {
			keys.createAccessDescriptorForAccessibleUuid(user.getUuid(), crypto.encryptAccessKey(crypto.generateRandomAESKey(256), own), user.getPublicKeyHash(), "a" + i);
		}
		change(ctx, "old-secret", "new-secret");
		assertFalse(keys.hasUserAccessDescriptorForAccessible("lost-accessible", user.getUuid()));
		// The last valid key created must also survive the change.
		assertTrue(keys.hasUserAccessDescriptorForAccessible("a199", user.getUuid()));
	}

	/** The SecuPass is changed in another session while the tab starts its change: the change fails, the fields come back, and the retry's success view is shown on the event thread. */
	@Test
	void secuPassTabRetriesAFailedChange() throws Exception {
		LookAndFeelUtil.registerFontAwesome();
		// The user name doubles as the password so that a second session can log in as the same
		// user.
		String user = StandIn.newUser();
		IClientContext ctx = StandIn.login(user, user);
		StandIn.secuPass(ctx, "old-secret");
		// Only the first attempt gets the concurrent change; the retry runs undisturbed.
		AtomicBoolean first = new AtomicBoolean(true);
		// A thread-safe list, because the finish hook may run on a thread other than the test's.
		List<Boolean> finishedOnEventThread = new CopyOnWriteArrayList<>();
		ChangePasswordPanel panel = new ChangePasswordPanel(null, ctx) {
			@Override
			protected void switchToInProgressState() {
				super.switchToInProgressState();
				// after the tab checked the current SecuPass, before its worker changes it
				if (first.getAndSet(false)) {
					try {
						change(StandIn.login(user, user), "old-secret", "other-secret");
					} catch (Exception e) {
						// Wrapped because the overridden hook cannot throw checked exceptions.
						throw new IllegalStateException(e);
					}
				}
			}

			@Override
			protected void switchToFinishedState() {
				finishedOnEventThread.add(SwingUtilities.isEventDispatchThread());
				super.switchToFinishedState();
			}
		};
		// The panel is built on the event thread, as Swing requires.
		SwingUtilities.invokeAndWait(panel::create);
		// current, new and retyped SecuPass
		List<JPasswordField> fields = StandIn.components(panel).filter(JPasswordField.class::isInstance).map(JPasswordField.class::cast).toList();
		SwingUtilities.invokeAndWait(() -> {
			fields.get(0).setText("old-secret");
			fields.get(1).setText("new-secret");
			fields.get(2).setText("new-secret");
			// A null event starts the change just as pressing the button would.
			panel.actionPerformed(null);
		});
		awaitStatus(panel, CHANGEPASSWORDSTATUS.ERROR);
		// After the failure all three fields must be editable again so the user can retry.
		assertTrue(fields.stream().allMatch(JPasswordField::isEnabled));

		SwingUtilities.invokeAndWait(() -> {
			// Only the current SecuPass is corrected; the new and retyped fields still hold
			// "new-secret".
			fields.get(0).setText("other-secret");
			panel.actionPerformed(null);
		});
		awaitStatus(panel, CHANGEPASSWORDSTATUS.FINISHED);
		// Exactly one finish is recorded, and it ran on the event thread, which shows the failed
		// attempt never reached the finished state.
		assertEquals(List.of(true), finishedOnEventThread);
		assertTrue(ctx.getServiceInstance(EncryptionCompositeImpl.class).validateSecuPassKeyForLoggedInUser("new-secret"));
	}

	private static void awaitStatus(ChangePasswordPanel panel, CHANGEPASSWORDSTATUS status) throws Exception {
		// Polls for up to 300 × 100 ms = 30 s, stopping early once the status matches.
		for (int i = 0; i < 300 && panel.getStatus() != status; i++) {
			Thread.sleep(100);
		}
		// The empty task drains the event queue, so UI updates queued before the status change
		// have run before the asserts.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals(status, panel.getStatus());
	}

	private static EncryptionCompositeImpl change(IClientContext ctx, String oldSecuPass, String newSecuPass) throws Exception {
		EncryptionCompositeImpl ec = ctx.getServiceInstance(EncryptionCompositeImpl.class);
		ec.changeSecuPass(oldSecuPass, newSecuPass);
		// resetSecuPassKey is called right after changeSecuPass, the same order the tab uses.
		ec.resetSecuPassKey();
		return ec;
	}
}
