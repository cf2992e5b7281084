/*
 * Uploads one random file into the sender's home share at level 20, then sends the share's items
 * to another user with deliverNodesFromShare and checks the delivery the recipient sees. The
 * delivery is found in three steps: a ClientEventShareTransferFinished listener records each
 * identifier as an upload ticket uuid, that ticket gives the target folder, and StandIn.deliveryOf
 * takes the first delivery of the share on that folder. The checks cover subject, body, level 20
 * and downloaded bytes equal to the original.
 */
package com.dravanix.service.transfer.share;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravanix.client.IClientContext;
import com.dravanix.client.event.impl.ClientEventShareTransferFinished;
import com.dravanix.dto.MessageDTO;
import com.dravanix.model.IDelivery;
import com.dravanix.model.INode;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IDownloadService;
import com.dravanix.service.IShareService;
import com.dravanix.service.IUploadService;
import com.dravanix.service.transfer.http.IHttpDownloadProcess;
import com.dravanix.service.transfer.http.IHttpUploadProcess;
import com.dravanix.testsupport.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Send as delivery" on share items, a server-side copy sent as ShareTransferUI sends it. */
class SendAsDeliveryTest {

	@Test
	void shareItemsReachRecipient(@TempDir Path dir) throws Exception {
		IClientContext sender = StandIn.loginNewUser();
		StandIn.secuPass(sender, "sender-secupass");
		IClientContext recipient = StandIn.loginNewUser();
		StandIn.secuPass(recipient, "recipient-secupass");
		// 2 × 1024 × 1024 + 3 = 2,097,155 bytes, filled with seed 12 so every run sends the same
		// content.
		byte[] bytes = new byte[2 * 1024 * 1024 + 3];
		new Random(12).nextBytes(bytes);
		Path file = Files.write(dir.resolve("plan.bin"), bytes);
		IShareService shareService = sender.getServiceInstance(IShareService.class);
		String home = shareService.findHomeShareOfLoggedInUser().getUuid();
		sender.getServiceInstance(IHttpUploadProcess.class).upload(home, new File[] { file.toFile() }, 20);
		// The items are listed after the upload has returned, so the uploaded file is among them.
		List<INode> items = shareService.findChildren(home);

		// ShareTransferUI learns the transfer's upload ticket from the events
		List<String> tickets = new ArrayList<>();
		// Registered before deliverNodesFromShare so the finish event is not missed;
		// tickets.get(0) later needs at least one.
		StandIn.on(sender, ClientEventShareTransferFinished.class, e -> tickets.add(e.getIdentifier()));
		// ShareTransferUI passes the message text before the subject
		sender.getServiceInstance(IShareTransferProcess.class).deliverNodesFromShare(20, items, "Body D2", "Subject D2", List.of(recipient.getUser().getEmail()), 0);

		IDeliveryService deliveryService = recipient.getServiceInstance(IDeliveryService.class);
		String folder = sender.getServiceInstance(IUploadService.class).findUploadTicketByUuid(tickets.get(0)).getTargetFolderUuid();
		IDelivery delivery = deliveryService.findDeliveryByUuid(StandIn.deliveryOf(sender, folder));
		assertEquals("Subject D2", delivery.getMessage().getSubject());
		// The body is read straight from the MessageDTO without decryptMessage and must equal the
		// text sent.
		assertEquals("Body D2", ((MessageDTO) delivery.getMessage()).getBody());
		// The delivery share must keep the level passed to deliverNodesFromShare, 20.
		assertEquals(20, deliveryService.findDeliveryShareByDelivery(delivery.getUuid()).getSecurityLevel());
		recipient.getServiceInstance(IHttpDownloadProcess.class).download(recipient.getServiceInstance(IDownloadService.class).createDownloadTicketForDelivery(delivery.getUuid()),
				Files.createDirectory(dir.resolve("received")));
		assertArrayEquals(bytes, Files.readAllBytes(dir.resolve("received/plan.bin")));
	}
}
