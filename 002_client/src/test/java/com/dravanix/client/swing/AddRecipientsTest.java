/*
 * Runs the whole path of adding a recipient to a sent level-30 delivery, with two users who both
 * have a SecuPass. The sender invites the added user's address to the delivery's share and
 * redistributes memberships. He then creates a delivery for that address and redistributes it. The
 * added user's own context must then decrypt the message body and download the file byte for byte.
 */
package com.dravanix.client.swing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.client.IClientContext;
import com.dravanix.client.swing.redistribution.RedistributionHandler;
import com.dravanix.model.IDelivery;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IDownloadService;
import com.dravanix.service.IShareService;
import com.dravanix.service.delivery.IDeliveryComposite;
import com.dravanix.service.transfer.http.IHttpDownloadProcess;
import com.dravanix.testsupport.StandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A further recipient added to a sent level-30 delivery, as DRAVANIXUploadViewerClientUI.addRecipients adds him. */
class AddRecipientsTest {

	@Test
	void addedRecipientReadsAndDownloads(@TempDir Path dir) throws Exception {
		IClientContext sender = StandIn.loginNewUser();
		StandIn.secuPass(sender, "sender-secupass");
		IClientContext added = StandIn.loginNewUser();
		StandIn.secuPass(added, "added-secupass");
		Path file = Files.writeString(dir.resolve("notes.txt"), "notes for the team\n".repeat(500));
		// The first delivery goes to the address of another new user, not to the added one.
		String first = StandIn.deliver(sender, 30, file, "Body D3", StandIn.newUser() + "@example.com");
		// The share behind that delivery is the one the added user is invited to.
		String shareUuid = sender.getServiceInstance(IDeliveryService.class).findDeliveryShareByDelivery(first).getUuid();

		String address = added.getUser().getEmail();
		RedistributionHandler handler = new RedistributionHandler(sender);
		// Memberships are redistributed right after the invitation and before any delivery exists
		// for the address; the handler reports success as true.
		assertTrue(handler.redistributeShareMemberships(sender.getServiceInstance(IShareService.class).inviteUserToShare(shareUuid, List.of(address))));
		Set<IDelivery> deliveries = sender.getServiceInstance(IDeliveryService.class).deliver(shareUuid, address);
		// Exactly one delivery comes back, addressed to the added user.
		assertEquals(List.of(address), deliveries.stream().map(d -> d.getRecipient().getAddress()).toList());
		assertTrue(handler.redistributeDeliveries(deliveries));

		// Read back through the added user's context, so the decryption and download below run
		// under his login.
		IDelivery delivery = added.getServiceInstance(IDeliveryService.class).findDeliveryByUuid(deliveries.iterator().next().getUuid());
		assertEquals("Body D3", added.getServiceInstance(IDeliveryComposite.class).decryptMessage(delivery.getMessage()));
		Path target = Files.createDirectory(dir.resolve("received"));
		// The download ticket is created for his delivery, and the file must land under its
		// original name in the target folder.
		added.getServiceInstance(IHttpDownloadProcess.class).download(added.getServiceInstance(IDownloadService.class).createDownloadTicketForDelivery(delivery.getUuid()), target);
		assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(target.resolve("notes.txt")));
	}
}
