/*
 * Sends one random file as a level-30 delivery from one fresh user to another in a single
 * @BeforeAll step, then checks it from both sides. The checks cover the share's level and expiry,
 * a stored message body that differs from the text sent but that sender and recipient both decrypt
 * back, a download equal to the original bytes, and a third user failing to decrypt. A last test
 * pauses an upload and finishes it through a new process. The static sender, recipient, bytes,
 * ticket and deliveryUuid are set once in send and only read by the tests; the pause test makes a
 * second delivery of its own.
 */
package com.dravanix.service.transfer.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dravanix.client.IClientContext;
import com.dravanix.client.event.impl.ClientEventUploadSegmentFinished;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.dto.DeliveryShareDTO;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IMessage;
import com.dravanix.model.INode;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IDownloadService;
import com.dravanix.service.IShareService;
import com.dravanix.service.IUploadService;
import com.dravanix.service.delivery.IDeliveryComposite;
import com.dravanix.testsupport.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A level-30 delivery sent as the Send tab sends it, opened and downloaded as the Download tab does. */
class DeliveryTest {

	/**
	 * Expiry in milliseconds: 5 × 24 × 3600 × 1000 = 432,000,000. The first test expects exactly
	 * this gap between the share's created and expiration dates.
	 */
	private static final long FIVE_DAYS = 5L * 24 * 3600 * 1000;
	private static IClientContext sender;
	private static IClientContext recipient;
	/**
	 * 3 × 1024 × 1024 + 77 = 3,145,805 bytes, so the size is not a whole number of megabytes.
	 * Downloads in two tests are compared with this same array.
	 */
	private static byte[] bytes = new byte[3 * 1024 * 1024 + 77];
	private static IUploadTicket ticket;
	private static String deliveryUuid;
	private static final String BODY = "Secret body: Grüße, 5 €";

	/**
	 * JUnit runs this once before any test, with its own temp folder. Both users unlock a SecuPass
	 * key before the send, and every test relies on the static fields set here.
	 */
	@BeforeAll
	static void send(@TempDir Path dir) throws Exception {
		sender = StandIn.loginNewUser();
		StandIn.secuPass(sender, "sender-secupass");
		recipient = StandIn.loginNewUser();
		StandIn.secuPass(recipient, "recipient-secupass");
		// Seed 10 gives the same content on every run.
		new Random(10).nextBytes(bytes);
		Path file = Files.write(dir.resolve("report.bin"), bytes);
		// DRAVANIXUploadClientUI.doUpload passes the message text before the subject
		ticket = sender.getServiceInstance(IHttpUploadProcess.class).uploadAndDeliver(new File[] { file.toFile() }, 30, BODY, "Subject 30",
				List.of(recipient.getUser().getEmail()), FIVE_DAYS);
		// the recipient's delivery of the ticket's delivery share (the link in his notification)
		deliveryUuid = StandIn.deliveryOf(sender, ticket.getTargetFolderUuid());
	}

	@Test
	void sendTabDeliversEncryptedWithExpiry() throws Exception {
		// The ticket returned by uploadAndDeliver is expected in state 20 once the send has
		// finished.
		assertEquals(20, ticket.getState());
		DeliveryShareDTO share = (DeliveryShareDTO) sender.getServiceInstance(IShareService.class).findShareByFolder(ticket.getTargetFolderUuid());
		assertEquals(30, share.getSecurityLevel());
		// The share's lifetime must equal the expiry handed to uploadAndDeliver, here 432,000,000
		// ms.
		assertEquals(FIVE_DAYS, share.getExpirationDate() - share.getCreatedDate());
		Set<IDelivery> deliveries = sender.getServiceInstance(IDeliveryService.class).findDeliveriesByShare(share.getUuid());
		assertEquals(List.of(recipient.getUser().getEmail()), deliveries.stream().map(d -> d.getRecipient().getAddress()).toList());
		IMessage template = share.getDeliveryTemplate().getMessage();
		assertEquals("Subject 30", template.getSubject());
		// The stored template body must not equal BODY, so the plain text is not kept as sent.
		assertNotEquals(BODY, template.getBody());
		// the sender reads his own message again when he views the sent delivery
		assertEquals(BODY, sender.getServiceInstance(IDeliveryComposite.class).decryptMessage(template));
	}

	@Test
	void recipientOpensAndDownloadsDelivery(@TempDir Path target) throws Exception {
		IDeliveryService deliveryService = recipient.getServiceInstance(IDeliveryService.class);
		// The delivery is looked up by the recipient's own context, with the uuid the sender
		// resolved in send.
		IDelivery delivery = deliveryService.findDeliveryByUuid(deliveryUuid);
		assertEquals(sender.getUser().getName(), delivery.getSender().getName());
		assertEquals("Subject 30", delivery.getMessage().getSubject());
		assertEquals(BODY, recipient.getServiceInstance(IDeliveryComposite.class).decryptMessage(delivery.getMessage()));
		assertEquals(List.of("report.bin"), deliveryService.createDeliveryInfo(delivery).getFiles().stream().map(INode::getName).toList());
		// The download ticket is created from the delivery uuid, and the file is written under
		// target with its original name, report.bin.
		recipient.getServiceInstance(IHttpDownloadProcess.class).download(recipient.getServiceInstance(IDownloadService.class).createDownloadTicketForDelivery(deliveryUuid), target);
		assertArrayEquals(bytes, Files.readAllBytes(target.resolve("report.bin")));
	}

	@Test
	void level30MessageOpensOnlyForItsUsers() throws Exception {
		// A third user with a SecuPass of his own must fail to decrypt the message; any exception
		// type passes.
		IMessage message = recipient.getServiceInstance(IDeliveryService.class).findDeliveryByUuid(deliveryUuid).getMessage();
		IClientContext other = StandIn.loginNewUser();
		StandIn.secuPass(other, "other-secupass");
		assertThrows(Exception.class, () -> other.getServiceInstance(IDeliveryComposite.class).decryptMessage(message));
	}

	@Test
	void pausedDeliveryIsDeliveredWhenResumed(@TempDir Path dir) throws Exception {
		// Writes the same bytes under a new name, so this send is separate from the one made in
		// send.
		Path file = Files.write(dir.resolve("big.bin"), bytes);
		IHttpUploadProcess paused = sender.getServiceInstance(IHttpUploadProcess.class);
		// Pause once, as soon as the first segment is through
		AtomicBoolean once = new AtomicBoolean();
		// compareAndSet lets only the first segment event pause the process, so events from the
		// resumed upload leave it running.
		StandIn.on(sender, ClientEventUploadSegmentFinished.class, e -> {
			if (once.compareAndSet(false, true)) {
				paused.pause();
			}
		});
		// The interrupted uploadAndDeliver must end with a TransferException. An expiry of 0 is
		// passed as given.
		assertThrows(TransferException.class,
				() -> paused.uploadAndDeliver(new File[] { file.toFile() }, 30, "Paused body", "Paused", List.of(recipient.getUser().getEmail()), 0));
		// Send again (DRAVANIXUploadClientUI.doUpload): a new process resumes the stored ticket
		IHttpUploadProcess resumed = sender.getServiceInstance(IHttpUploadProcess.class);
		// The ticket is read back by the paused process's uuid, so the new process continues that
		// server-side ticket instead of starting another.
		resumed.setUploadTicket(sender.getServiceInstance(IUploadService.class).findUploadTicketByUuid(paused.getUploadTicketUuid()));
		resumed.resume();
		// The delivery is found through the resumed ticket's target folder, so its presence shows
		// that the resumed run did the deliver step.
		String uuid = StandIn.deliveryOf(sender, resumed.getUploadTicket().getTargetFolderUuid());
		assertEquals("Paused body", recipient.getServiceInstance(IDeliveryComposite.class)
				.decryptMessage(recipient.getServiceInstance(IDeliveryService.class).findDeliveryByUuid(uuid).getMessage()));
		Path target = Files.createDirectory(dir.resolve("received"));
		recipient.getServiceInstance(IHttpDownloadProcess.class).download(recipient.getServiceInstance(IDownloadService.class).createDownloadTicketForDelivery(uuid), target);
		assertArrayEquals(bytes, Files.readAllBytes(target.resolve("big.bin")));
	}
}
