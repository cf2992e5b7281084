package com.dravanix.client.swing.redistribution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.client.IClientContext;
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
		String delivery = StandIn.deliver(alice, 30, file, "secret body", bob.getUser().getEmail());

		// without bob's public key there is nothing alice could grant; bob's shares and download tabs wait
		assertFalse(new RedistributionHandler(alice).isRedistributionRequired());
		StandIn.secuPass(bob, "bob-secret");
		IShareService bobShares = bob.getServiceInstance(IShareService.class);
		IDelivery received = bob.getServiceInstance(IDeliveryService.class).findDeliveryByUuid(delivery);
		assertTrue(bobShares.isShareRedistributionRequiredForLoggedInUser(share));
		assertNull(bob.getAccessManager().findAccessDescriptorForLoggedInUser(received.getMessage()));

		RedistributionHandler handler = new RedistributionHandler(alice);
		assertTrue(handler.isRedistributionRequired());
		assertTrue(handler.redistribute());
		assertFalse(new RedistributionHandler(alice).isRedistributionRequired());

		assertFalse(bobShares.isShareRedistributionRequiredForLoggedInUser(share));
		assertNotNull(bob.getAccessManager().findAccessDescriptorForLoggedInUser(received.getMessage()));
		assertEquals("secret body", bob.getServiceInstance(IDeliveryComposite.class).decryptMessage(received.getMessage()));
		bob.getServiceInstance(IHttpDownloadProcess.class).download(
				bob.getServiceInstance(IDownloadService.class).createDownloadTicketForDelivery(delivery), Files.createDirectory(dir.resolve("delivery")));
		assertEquals("the plan", Files.readString(dir.resolve("delivery/plan.txt")));
		bob.getServiceInstance(IHttpDownloadProcess.class).downloadNodes(new HashSet<>(bobShares.findChildren(share)), Files.createDirectory(dir.resolve("share")));
		assertEquals("the plan", Files.readString(dir.resolve("share/plan.txt")));
	}
}
