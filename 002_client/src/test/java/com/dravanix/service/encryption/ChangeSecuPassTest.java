package com.dravanix.service.encryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.client.IClientContext;
import com.dravanix.client.SecuPassException;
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
		ctx.getServiceInstance(IHttpUploadProcess.class).upload(StandIn.home(ctx).getUuid(), new File[] { file.toFile() }, 20);
		String delivery = StandIn.deliver(sender, 30, file, "secret body", ctx.getUser().getEmail());

		EncryptionCompositeImpl ec = change(ctx, "old-secret", "new-secret");
		assertFalse(ec.validateSecuPassKeyForLoggedInUser("old-secret"));
		assertTrue(ec.validateSecuPassKeyForLoggedInUser("new-secret"));
		assertNull(ctx.getUser(true).getPublicKeyLock());

		ctx.enableSecuPass("new-secret");
		IDelivery d = ctx.getServiceInstance(IDeliveryService.class).findDeliveryByUuid(delivery);
		assertEquals("secret body", ctx.getServiceInstance(IDeliveryComposite.class).decryptMessage(d.getMessage()));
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
		assertThrows(SecuPassException.class, () -> ec.changeSecuPass("old-secret", "short"));
		assertThrows(CryptoRuntimeException.class, () -> ec.changeSecuPass("wrong-secret", "new-secret"));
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
		keys.createAccessDescriptorForAccessibleUuid(user.getUuid(), foreignKey, user.getPublicKeyHash(), "lost-accessible");

		change(ctx, "old-secret", "new-secret");
		assertFalse(keys.hasUserAccessDescriptorForAccessible("lost-accessible", user.getUuid()));
		ctx.enableSecuPass("new-secret");
		ctx.getServiceInstance(IHttpDownloadProcess.class).downloadNodes(
				new HashSet<>(ctx.getServiceInstance(IShareService.class).findChildren(StandIn.home(ctx).getUuid())), dir.resolve("out"));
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
		keys.createAccessDescriptorForAccessibleUuid(user.getUuid(),
				crypto.encryptAccessKey(crypto.generateRandomAESKey(256), crypto.generateRandomRSAKeyPair(2048).getPublic()), user.getPublicKeyHash(), "lost-accessible");
		java.security.PublicKey own = crypto.deserializePublicKeyFromPEM(user.getPublicKey());
		for (int i = 0; i < 200; i++) {
			keys.createAccessDescriptorForAccessibleUuid(user.getUuid(), crypto.encryptAccessKey(crypto.generateRandomAESKey(256), own), user.getPublicKeyHash(), "a" + i);
		}
		change(ctx, "old-secret", "new-secret");
		assertFalse(keys.hasUserAccessDescriptorForAccessible("lost-accessible", user.getUuid()));
		assertTrue(keys.hasUserAccessDescriptorForAccessible("a199", user.getUuid()));
	}

	private static EncryptionCompositeImpl change(IClientContext ctx, String oldSecuPass, String newSecuPass) throws Exception {
		EncryptionCompositeImpl ec = ctx.getServiceInstance(EncryptionCompositeImpl.class);
		ec.changeSecuPass(oldSecuPass, newSecuPass);
		ec.resetSecuPassKey();
		return ec;
	}
}
