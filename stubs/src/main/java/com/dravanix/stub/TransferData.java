// Stands in for the product's server (not part of this project): upload and download tickets and deliveries, in memory.
package com.dravanix.stub;

import com.dravanix.dto.DeliveryDTO;
import com.dravanix.dto.DeliveryShareDTO;
import com.dravanix.dto.DownloadTicketDTO;
import com.dravanix.dto.FileNodeDTO;
import com.dravanix.dto.MessageDTO;
import com.dravanix.dto.UploadTicketDTO;
import com.dravanix.model.IMessage;
import com.dravanix.stub.Store.Segment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

/** Like the Store, used only under the store's monitor. */
@RequiredArgsConstructor
public class TransferData {

	/** Upload ticket states the client relies on. */
	static final int REGISTERING = 0;
	static final int REGISTERED = 7;
	static final int RESUMED = 10;
	static final int COMMITTED = 20;

	@Getter
	@Setter
	static class Upload {
		private final UploadTicketDTO ticket = new UploadTicketDTO();
		private final List<String> folderUuids = new ArrayList<>();
		private String clientId;
		private long lastActivity = System.currentTimeMillis();
		private boolean cancelled;
	}

	@Getter
	static class Download {
		private final DownloadTicketDTO ticket = new DownloadTicketDTO();
		/** The files with their folder path relative to the download target ("" directly in it). */
		private final Map<String, String> relativePaths = new LinkedHashMap<>();
		/** Each file's segments as they were when the ticket was made. */
		private final Map<String, List<Segment>> segments = new LinkedHashMap<>();
		private final Set<String> committed = new HashSet<>();
	}

	/** A delivery of a delivery share to one recipient; it carries its own copy of the template's message. */
	@Getter
	@Setter
	static class Delivery {
		private final String uuid = Store.uuid();
		private final String shareUuid;
		private final String senderUuid;
		private final String recipientUuid;
		private final MessageDTO message;
		private boolean delivered;
		private boolean notified;
		private boolean read;

		Delivery(String shareUuid, String senderUuid, String recipientUuid, IMessage template) {
			this.shareUuid = shareUuid;
			this.senderUuid = senderUuid;
			this.recipientUuid = recipientUuid;
			this.message = new MessageDTO(template.getSubject(), template.getBody());
			this.message.setUuid(Store.uuid());
		}
	}

	private final Store store;
	final Map<String, Upload> uploads = new LinkedHashMap<>();
	final Map<String, Download> downloads = new LinkedHashMap<>();
	final Map<String, Delivery> deliveries = new LinkedHashMap<>();

	/** The user's own upload ticket, or null. */
	Upload upload(String ticketUuid) {
		Upload upload = ticketUuid == null ? null : uploads.get(ticketUuid);
		return upload != null && upload.getTicket().getSender().getUuid().equals(store.myUuid()) ? upload : null;
	}

	/** The user's own upload ticket that is neither cancelled nor committed, or null. */
	Upload openUpload(String ticketUuid) {
		Upload upload = upload(ticketUuid);
		return upload != null && !upload.isCancelled() && upload.getTicket().getState() < COMMITTED ? upload : null;
	}

	/** The ticket's files that are not uploaded completely. */
	List<FileNodeDTO> incompleteFiles(Upload upload) {
		return upload.getTicket().getFileUuids().stream().map(this::file).filter(f -> f != null && f.getState() < 3).toList();
	}

	/** The user's own download ticket, or null. */
	Download download(String ticketUuid) {
		Download download = downloads.get(ticketUuid);
		return download != null && download.getTicket().getRecipient().getUuid().equals(store.myUuid()) ? download : null;
	}

	/** The ticket as the client gets it; an unfinished upload idle for a while counts as paused (a shorter pause may be a running transfer). */
	UploadTicketDTO toDto(Upload upload) {
		UploadTicketDTO ticket = upload.getTicket();
		ticket.setPaused(ticket.getState() >= REGISTERED && ticket.getState() < COMMITTED && !upload.isCancelled()
				&& System.currentTimeMillis() - upload.getLastActivity() > 1000 * Long.parseLong(store.settings.getProperty("upload.paused.after.seconds", "120")));
		return ticket;
	}

	void touch(Upload upload) {
		upload.setLastActivity(System.currentTimeMillis());
	}

	/** Plaintext bytes held in the file's contiguous segments 0..k. */
	long contiguousBytes(String fileUuid) {
		long bytes = 0;
		int next = 0;
		for (Map.Entry<Integer, Segment> e : store.segments.getOrDefault(fileUuid, new TreeMap<>()).entrySet()) {
			if (e.getKey() != next++) {
				break;
			}
			bytes += e.getValue().getPlainLength();
		}
		return bytes;
	}

	/** The file is complete: all its bytes are committed. */
	static void complete(FileNodeDTO file) {
		file.setState(3);
		file.setBytesCommitted(file.getContentLength());
	}

	FileNodeDTO file(String uuid) {
		return store.nodes.get(uuid) instanceof FileNodeDTO file ? file : null;
	}

	DeliveryShareDTO deliveryShare(String uuid) {
		return uuid != null && store.nodes.get(uuid) instanceof DeliveryShareDTO share ? share : null;
	}

	/** The deliveries whose share still exists. */
	Stream<Delivery> deliveries() {
		return deliveries.values().stream().filter(d -> store.nodes.containsKey(d.getShareUuid()));
	}

	/** The delivery if the user sent it or received it (once delivered), else null. */
	Delivery delivery(String uuid) {
		Delivery d = uuid == null ? null : deliveries.get(uuid);
		return d != null && store.nodes.containsKey(d.getShareUuid())
				&& (d.getSenderUuid().equals(store.myUuid()) || d.getRecipientUuid().equals(store.myUuid()) && d.isDelivered()) ? d : null;
	}

	DeliveryDTO toDto(Delivery d) {
		DeliveryDTO dto = new DeliveryDTO();
		dto.setUuid(d.getUuid());
		dto.setSender(store.user(d.getSenderUuid()));
		dto.setRecipient(store.member(d.getRecipientUuid()));
		dto.setMessage(d.getMessage());
		dto.setSecurityLevel(deliveryShare(d.getShareUuid()).getSecurityLevel());
		return dto;
	}
}
