// Stands in for the product's server (not part of this project): IDownloadService and GET /multipartdownload.
package com.dravanix.stub;

import com.dravanix.dto.AccessDescriptorDTO;
import com.dravanix.dto.DeliverableBuildPlanDTO;
import com.dravanix.dto.DeliveryBuildPlanDTO;
import com.dravanix.dto.DownloadTicketDTO;
import com.dravanix.dto.FileNodeDTO;
import com.dravanix.dto.FolderDTO;
import com.dravanix.dto.NodeDTO;
import com.dravanix.dto.SegmentBuildPlanDTO;
import com.dravanix.exception.DownloadException;
import com.dravanix.exception.transfer.MultiSegmentCommitException;
import com.dravanix.exception.transfer.SegmentCommitException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.INode;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.stub.Store.Segment;
import com.dravanix.stub.TransferData.Delivery;
import com.dravanix.stub.TransferData.Download;
import com.dravanix.util.HashUtil;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

/** A ticket fixes the files and their segments; GET sends the segments not yet committed, a batch at a time. */
@RequiredArgsConstructor
public class DownloadService {

	/** Bytes of segments sent in one reply (at least one segment). */
	private static final long BATCH_BYTES = 8L * 1024 * 1024;

	private final Store store;
	private final TransferData data;

	/** The callers send the client identifier as second argument. Folders count with all they contain. */
	public IDownloadTicket createDownloadTicket(Set<INode> nodes, String clientId) throws TransferException {
		Download download = new Download();
		int level = 0;
		for (INode n : nodes) {
			level = Math.max(level, store.readable(n.getUuid()).getSecurityLevel());
			NodeDTO node = store.nodes.get(n.getUuid());
			// a chosen folder is downloaded into a folder of its name, a share's content straight into the target
			add(download, node, node instanceof FileNodeDTO || node.getParentUuid() == null ? "" : node.getName());
		}
		return open(download, level, null);
	}

	/** The callers send a delivery uuid: the ticket covers its share's files. */
	public IDownloadTicket createDownloadTicketForDelivery(String deliveryUuid) throws DownloadException {
		Delivery delivery = data.delivery(deliveryUuid);
		if (delivery == null) {
			throw new DownloadException("No delivery " + deliveryUuid);
		}
		Download download = new Download();
		try {
			add(download, store.nodes.get(delivery.getShareUuid()), "");
		} catch (TransferException e) {
			throw new DownloadException(e.getMessage(), e);
		}
		return open(download, data.deliveryShare(delivery.getShareUuid()).getSecurityLevel(), deliveryUuid);
	}

	/** Adds the file, or the folder's files and empty folders, under the relative path. */
	private void add(Download download, NodeDTO node, String path) throws TransferException {
		if (node instanceof FileNodeDTO file) {
			if (file.getState() != 3) {
				throw new TransferException("File " + file.getName() + " is not uploaded completely");
			}
			download.getRelativePaths().put(file.getUuid(), path);
			download.getSegments().put(file.getUuid(), new ArrayList<>(store.segments.getOrDefault(file.getUuid(), new TreeMap<>()).values()));
		} else if (node instanceof FolderDTO) {
			List<NodeDTO> children = store.children(node.getUuid());
			if (children.isEmpty() && !path.isEmpty()) {
				download.getTicket().getEmptyFolderPaths().add(path);
			}
			for (NodeDTO child : children) {
				add(download, child, child instanceof FileNodeDTO ? path : path.isEmpty() ? child.getName() : path + "/" + child.getName());
			}
		}
	}

	private IDownloadTicket open(Download download, int securityLevel, String deliveryUuid) {
		DownloadTicketDTO ticket = download.getTicket();
		ticket.setUuid(Store.uuid());
		ticket.setSecurityLevel(securityLevel);
		ticket.setDeliveryUuid(deliveryUuid);
		ticket.setRecipient(store.me().getUser());
		ticket.setPlannedContentLength(download.getRelativePaths().keySet().stream().mapToLong(f -> data.file(f).getContentLength()).sum());
		ticket.setTotalSegments(download.getSegments().values().stream().mapToInt(List::size).sum());
		data.downloads.put(ticket.getUuid(), download);
		return ticket;
	}

	/** Marks the segments received when the client's MD5 matches; the others stay to be sent again. */
	public void commitSegmentsDownload(String ticketUuid, HashMap<String, String> segmentHashes) throws TransferException {
		Download download = mine(ticketUuid);
		List<SegmentCommitException> failed = new ArrayList<>();
		segmentHashes.forEach((segmentUuid, md5) -> {
			Segment segment = segment(download, segmentUuid);
			if (segment != null && HashUtil.isHashSame(md5, segment.getMd5())) {
				if (download.getCommitted().add(segmentUuid)) {
					download.getTicket().setBytesCommitted(download.getTicket().getBytesCommitted() + segment.getPlainLength());
				}
			} else {
				failed.add(new SegmentCommitException(segmentUuid, "Segment " + segmentUuid + " is unknown or its hash differs"));
			}
		});
		if (!failed.isEmpty()) {
			throw new MultiSegmentCommitException(failed);
		}
	}

	/** Finishes the ticket; the plan gives each file's segments and the user's access key (null for plaintext). */
	public DeliveryBuildPlanDTO commitDownload(String ticketUuid) throws TransferException {
		Download download = mine(ticketUuid);
		if (download.getCommitted().size() != download.getTicket().getTotalSegments()) {
			throw new TransferException("Not all segments of download ticket " + ticketUuid + " were received");
		}
		DeliveryBuildPlanDTO plan = new DeliveryBuildPlanDTO();
		plan.setDownloadTicketUuid(ticketUuid);
		for (String fileUuid : download.getRelativePaths().keySet()) {
			FileNodeDTO file = data.file(fileUuid);
			if (file == null) {
				throw new TransferException("File " + fileUuid + " was deleted");
			}
			DeliverableBuildPlanDTO deliverable = new DeliverableBuildPlanDTO();
			deliverable.setUuid(fileUuid);
			deliverable.setName(file.getName());
			deliverable.setRelativePath(download.getRelativePaths().get(fileUuid));
			deliverable.setLastModified(file.getLastModified());
			if (store.encryptedFiles.contains(fileUuid)) {
				AccessDescriptorDTO descriptor = store.myDescriptor(fileUuid);
				if (descriptor == null) {
					throw new TransferException("No access key of file " + file.getName() + " for you yet");
				}
				deliverable.setAccessKey(descriptor.getAccessKey());
			}
			download.getSegments().get(fileUuid).forEach(s -> deliverable.getSegmentBuildPlans()
					.add(new SegmentBuildPlanDTO(s.getUuid(), deliverable.getSegmentBuildPlans().size(), s.getBytes().length, s.getMd5())));
			plan.getDeliverableBuildPlans().add(deliverable);
		}
		download.getTicket().setCommitDate(new Date());
		return plan;
	}

	/** The finished downloads of the file. */
	public List<IDownloadTicket> findDownloadTicketsByFileNode(String fileUuid) {
		return data.downloads.values().stream().filter(d -> d.getTicket().getCommitDate() != null && d.getRelativePaths().containsKey(fileUuid))
				.map(Download::getTicket).collect(Collectors.toCollection(ArrayList::new));
	}

	private Download mine(String ticketUuid) throws TransferException {
		Download download = data.download(ticketUuid);
		if (download == null) {
			throw new TransferException("No download ticket " + ticketUuid);
		}
		return download;
	}

	private static Segment segment(Download download, String segmentUuid) {
		return download.getSegments().values().stream().flatMap(List::stream).filter(s -> s.getUuid().equals(segmentUuid)).findFirst().orElse(null);
	}

	/** GET /multipartdownload?downloadTicketUuid=: the uncommitted segments as parts named "<segmentUuid>;<length>"; none gives Content-Length 0. */
	public void sendSegments(HttpExchange exchange) throws IOException {
		String ticketUuid = exchange.getRequestURI().getRawQuery().replaceAll(".*downloadTicketUuid=([^&]*).*", "$1");
		List<Segment> batch = new ArrayList<>();
		synchronized (store) {
			Download download;
			try {
				download = mine(ticketUuid);
			} catch (TransferException e) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			long bytes = 0;
			for (Segment s : download.getSegments().values().stream().flatMap(List::stream).toList()) {
				if (!download.getCommitted().contains(s.getUuid()) && (batch.isEmpty() || bytes + s.getBytes().length <= BATCH_BYTES)) {
					batch.add(s);
					bytes += s.getBytes().length;
				}
			}
		}
		String boundary = Store.uuid().replace("-", "");
		exchange.getResponseHeaders().set("Content-Type", "multipart/form-data; boundary=" + boundary);
		if (batch.isEmpty()) {
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Segment s : batch) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + s.getUuid() + ";" + s.getBytes().length
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			body.write(s.getBytes());
			body.write("\r\n".getBytes(StandardCharsets.US_ASCII));
		}
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
		exchange.sendResponseHeaders(200, body.size());
		try (OutputStream out = exchange.getResponseBody()) {
			body.writeTo(out);
		}
	}
}
