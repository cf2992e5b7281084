// Stands in for the product's server (not part of this project): IUploadService and POST /multipartupload.
package com.dravanix.stub;

import com.dravanix.dto.FileNodeDTO;
import com.dravanix.dto.NodeDTO;
import com.dravanix.dto.UploadTicketDTO;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.stub.Store.Segment;
import com.dravanix.stub.TransferData.Upload;
import com.dravanix.util.HashUtil;
import com.dravanix.util.MultipartUtil;
import com.dravanix.util.MultipartUtil.SegmentDescriptor;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;

/** Segments arrive by POST and wait under their file until the ticket is committed. */
@Log4j2
@RequiredArgsConstructor
public class UploadService {

	/** The name the client gives a file or folder that is to overwrite its namesake. */
	private static final Pattern OVERWRITE = Pattern.compile("(.*)__TMP_OV3WR1__\\d+");

	private final Store store;
	private final TransferData data;

	/** The callers send the security level as second argument and the client identifier as third. */
	public IUploadTicket createUploadTicket(String targetFolderUuid, int securityLevel, String clientId) {
		store.readable(targetFolderUuid);
		Upload upload = new Upload();
		UploadTicketDTO ticket = upload.getTicket();
		ticket.setUuid(Store.uuid());
		ticket.setState(TransferData.REGISTERING);
		ticket.setSecurityLevel(securityLevel);
		ticket.setTargetFolderUuid(targetFolderUuid);
		ticket.setSender(store.me().getUser());
		ticket.setCreatedDate(System.currentTimeMillis());
		upload.setClientId(clientId);
		data.uploads.put(ticket.getUuid(), upload);
		return data.toDto(upload);
	}

	public void addFileToUploadTicket(String ticketUuid, IFileNode file) {
		UploadTicketDTO ticket = open(ticketUuid).getTicket();
		FileNodeDTO stored = data.file(file.getUuid());
		store.readable(stored.getUuid());
		ticket.getFileUuids().add(stored.getUuid());
		ticket.setPlannedContentLength(ticket.getPlannedContentLength() + stored.getContentLength());
		ticket.setState(Math.max(ticket.getState(), TransferData.REGISTERED));
	}

	/** The callers send (ticket uuid, folder uuid). */
	public void addFolderToUploadTicket(String ticketUuid, String folderUuid) {
		Upload upload = open(ticketUuid);
		store.readable(folderUuid);
		upload.getFolderUuids().add(folderUuid);
		upload.getTicket().setState(Math.max(upload.getTicket().getState(), TransferData.REGISTERED));
	}

	public IUploadTicket findUploadTicketByUuid(String ticketUuid) {
		Upload upload = data.upload(ticketUuid);
		return upload == null ? null : data.toDto(upload);
	}

	public IUploadTicket findUploadTicketByFileNodeUuid(String fileNodeUuid) {
		return data.uploads.values().stream().filter(u -> u.getTicket().getFileUuids().contains(fileNodeUuid)).reduce((a, b) -> b).map(data::toDto)
				.orElse(null);
	}

	public IUploadTicket resumeUpload(String ticketUuid) throws TransferException {
		Upload upload = data.upload(ticketUuid);
		if (upload == null || upload.isCancelled()) {
			throw new TransferException("No upload ticket " + ticketUuid + " to resume");
		}
		if (upload.getTicket().getState() < TransferData.COMMITTED) {
			upload.getTicket().setState(TransferData.RESUMED);
		}
		data.touch(upload);
		return data.toDto(upload);
	}

	/** Plaintext bytes received for the file but not yet committed. */
	public long getBytesInTransfer(String ticketUuid, String fileUuid) {
		data.touch(open(ticketUuid));
		FileNodeDTO file = data.file(fileUuid);
		return Math.max(0, data.contiguousBytes(fileUuid) - file.getBytesCommitted());
	}

	public String getPublicKeyLockForRecipient(String userUuid) {
		return store.user(userUuid).getPublicKeyLock();
	}

	/** Completes the files (all segments needed), applies overwrites and finishes the ticket. */
	public void commitUpload(String ticketUuid) throws TransferException {
		Upload upload = data.upload(ticketUuid);
		if (upload == null || upload.isCancelled()) {
			throw new TransferException("Upload ticket " + ticketUuid + " is unknown or cancelled");
		}
		UploadTicketDTO ticket = upload.getTicket();
		List<FileNodeDTO> files = ticket.getFileUuids().stream().map(data::file).filter(f -> f != null).toList();
		for (FileNodeDTO file : files) {
			if (data.contiguousBytes(file.getUuid()) != file.getContentLength()) {
				throw new TransferException("File " + file.getName() + " is not uploaded completely");
			}
		}
		files.forEach(TransferData::complete);
		Stream.concat(upload.getFolderUuids().stream(), ticket.getFileUuids().stream()).map(store.nodes::get).filter(n -> n != null).forEach(node -> {
			Matcher m = OVERWRITE.matcher(node.getName());
			if (m.matches()) {
				store.children(node.getParentUuid()).stream().filter(n -> n.getName().equals(m.group(1))).map(NodeDTO::getUuid).toList()
						.forEach(store::deleteNode);
				node.setName(m.group(1));
			}
		});
		ticket.setBytesCommitted(ticket.getPlannedContentLength());
		ticket.setState(TransferData.COMMITTED);
		data.touch(upload);
	}

	/** Marks the ticket cancelled and drops its incomplete files; an unknown ticket is an IllegalArgumentException. */
	public void cancelUpload(String ticketUuid) throws TransferException {
		Upload upload = data.upload(ticketUuid);
		if (upload == null) {
			throw new IllegalArgumentException("No upload ticket " + ticketUuid);
		}
		if (upload.getTicket().getState() >= TransferData.COMMITTED) {
			throw new TransferException("Upload ticket " + ticketUuid + " is already committed");
		}
		upload.setCancelled(true);
		data.incompleteFiles(upload).forEach(f -> store.deleteNode(f.getUuid()));
		upload.getFolderUuids().forEach(store::deleteNode);
	}

	public void deleteUploadTicket(String ticketUuid) {
		if (data.upload(ticketUuid) != null) {
			data.uploads.remove(ticketUuid);
		}
	}

	/** This user's and client's unfinished dataroom uploads that are paused (idle for a while, so not transferring). */
	public List<IUploadTicket> findPausedShareUploadTicketsByLoggedInUserAndClient(String clientId) {
		return data.uploads.values().stream().filter(u -> u.getTicket().getSender().getUuid().equals(store.myUuid()) && clientId.equals(u.getClientId()))
				.filter(u -> !(store.shareOf(u.getTicket().getTargetFolderUuid()) instanceof IDeliveryShare)).map(data::toDto)
				.filter(UploadTicketDTO::isPaused).collect(Collectors.toCollection(ArrayList::new));
	}

	/** The user's ticket that is neither cancelled nor committed. */
	private Upload open(String ticketUuid) {
		Upload upload = data.openUpload(ticketUuid);
		if (upload == null) {
			throw new IllegalStateException("Upload ticket " + ticketUuid + " is unknown, cancelled or committed");
		}
		return upload;
	}

	/** POST /multipartupload: one part per segment, named by its descriptor; a resent segment replaces the first. */
	public void receiveSegments(HttpExchange exchange) throws IOException {
		record Part(SegmentDescriptor descriptor, byte[] bytes) {
		}
		List<Part> parts = new ArrayList<>();
		try {
			FileItemIterator items = new FileUpload().getItemIterator(new UploadContext() {
				@Override
				public String getCharacterEncoding() {
					return null;
				}

				@Override
				public String getContentType() {
					return exchange.getRequestHeaders().getFirst("Content-Type");
				}

				@Override
				public long contentLength() {
					String length = exchange.getRequestHeaders().getFirst("Content-Length");
					return length == null ? -1 : Long.parseLong(length);
				}

				@Override
				@Deprecated
				public int getContentLength() {
					return (int) contentLength();
				}

				@Override
				public InputStream getInputStream() {
					return exchange.getRequestBody();
				}
			});
			while (items.hasNext()) {
				FileItemStream item = items.next();
				try (InputStream in = item.openStream()) {
					parts.add(new Part(MultipartUtil.parseDescriptor(item.getFieldName()), in.readAllBytes()));
				}
			}
			synchronized (store) {
				for (Part part : parts) {
					SegmentDescriptor d = part.descriptor();
					Upload upload = open(d.uploadTicketUuid());
					if (!upload.getTicket().getFileUuids().contains(d.fileUuid()) || !HashUtil.isHashSame(d.hash(), DigestUtils.md5Hex(part.bytes()))) {
						throw new IllegalStateException("Segment " + d + " does not belong to the ticket or is damaged");
					}
					store.segments.computeIfAbsent(d.fileUuid(), k -> new TreeMap<>()).put(d.index(), new Segment(Store.uuid(), part.bytes(), d.plainLength(), d.hash()));
					if (upload.getTicket().getSecurityLevel() >= 20) {
						store.encryptedFiles.add(d.fileUuid());
					}
					FileNodeDTO file = data.file(d.fileUuid());
					file.setState(Math.max(file.getState(), 1));
					data.touch(upload);
				}
			}
		} catch (FileUploadException | RuntimeException e) {
			log.warn("Segments refused: {}", e.getMessage());
			exchange.sendResponseHeaders(400, -1);
			return;
		}
		exchange.sendResponseHeaders(200, -1);
	}
}
