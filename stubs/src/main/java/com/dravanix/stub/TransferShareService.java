// Stands in for the product's server (not part of this project): the IShareService methods of transfers and delivery shares.
package com.dravanix.stub;

import com.dravanix.dto.DeliveryShareDTO;
import com.dravanix.dto.DeliveryShareInfoDTO;
import com.dravanix.dto.FileNodeDTO;
import com.dravanix.dto.NodeDTO;
import com.dravanix.info.IDeliveryShareInfo;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.stub.TransferData.Download;
import com.dravanix.stub.TransferData.Upload;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

/** Served for IShareService together with the methods it inherits. */
public class TransferShareService extends ShareService {

	private final Store store;
	private final TransferData data;

	public TransferShareService(Store store, TransferData data) {
		super(store);
		this.store = store;
		this.data = data;
	}

	/** The callers send (security level, expiry duration in ms; 0 = no expiry). */
	public IDeliveryShare createAndSaveDeliveryShareFromUploadClient(int securityLevel, long expiryMillis) {
		return createDeliveryShare(securityLevel, expiryMillis);
	}

	/** The callers send (security level, expiry duration in ms; 0 = no expiry). */
	public IDeliveryShare createAndSaveDeliveryShareFromShareClient(int securityLevel, long expiryMillis) {
		return createDeliveryShare(securityLevel, expiryMillis);
	}

	private IDeliveryShare createDeliveryShare(int securityLevel, long expiryMillis) {
		DeliveryShareDTO share = new DeliveryShareDTO();
		share.setName("Delivery " + LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS));
		share.setSecurityLevel(securityLevel);
		share.setCreatedDate(System.currentTimeMillis());
		share.setExpirationPeriod(expiryMillis);
		share.setExpirationDate(expiryMillis > 0 ? share.getCreatedDate() + expiryMillis : 0);
		store.addNode(share, null);
		store.addMembership(share.getUuid(), data.me(), true, false);
		return (IDeliveryShare) view(share, false);
	}

	public IDeliveryShare findDeliveryShare(String shareUuid) {
		DeliveryShareDTO share = data.deliveryShare(shareUuid);
		return share == null || store.membership(shareUuid, data.me()) == null ? null : (IDeliveryShare) view(share, false);
	}

	public IDeliveryShareInfo createDeliveryShareInfo(String shareUuid) {
		DeliveryShareInfoDTO info = new DeliveryShareInfoDTO();
		info.getChildren().addAll(findChildren(shareUuid));
		return info;
	}

	public boolean isShareAbleToExpireByDate(String shareUuid) {
		DeliveryShareDTO share = data.deliveryShare(shareUuid);
		return share != null && share.getExpirationDate() > 0;
	}

	public boolean isShareExpiredByDate(String shareUuid) {
		return isShareAbleToExpireByDate(shareUuid) && System.currentTimeMillis() > data.deliveryShare(shareUuid).getExpirationDate();
	}

	/** The user's upload or download ticket, or null. */
	public ITransferTicket findTransferTicketByUuid(String ticketUuid) {
		Upload upload = data.upload(ticketUuid);
		Download download = data.downloads.get(ticketUuid);
		return upload != null ? data.toDto(upload)
				: download != null && download.getTicket().getRecipient().getUuid().equals(data.me()) ? download.getTicket() : null;
	}

	public List<IFileNode> findAllNotCompletelyUploadedFilesOfTransferTicket(String ticketUuid) {
		Upload upload = data.upload(ticketUuid);
		List<IFileNode> files = new ArrayList<>();
		if (upload != null) {
			upload.getTicket().getFileUuids().stream().map(data::file).filter(f -> f != null && f.getState() < 3).forEach(files::add);
		}
		return files;
	}

	/**
	 * Copies the node with its subtree into the target folder (the copy named alternativeName when given); copied files are
	 * complete without bytes until copyBinaryDataOfFileNode.
	 *
	 * @return source uuid to copy uuid, for every node copied
	 */
	public Map<String, String> cloneAndSaveNode(INode source, IFolder targetFolder, String alternativeName) {
		data.readable(source.getUuid());
		data.readable(targetFolder.getUuid());
		Map<String, String> clones = new HashMap<>();
		for (NodeDTO node : store.subtree(source.getUuid())) {
			NodeDTO clone = SerializationUtils.clone(node);
			boolean root = node.getUuid().equals(source.getUuid());
			store.addNode(clone, root ? targetFolder.getUuid() : clones.get(node.getParentUuid()));
			if (root && alternativeName != null) {
				clone.setName(alternativeName);
			}
			if (clone instanceof FileNodeDTO file) {
				file.setState(3);
				file.setBytesCommitted(file.getContentLength());
			}
			clones.put(node.getUuid(), clone.getUuid());
		}
		return clones;
	}

	/** Gives the target the source's segments, encryption flag and access descriptors (its bytes stay under the source's key). */
	public void copyBinaryDataOfFileNode(IFileNode sourceFile, IFileNode targetFile) {
		data.readable(sourceFile.getUuid());
		data.readable(targetFile.getUuid());
		store.copyContent(sourceFile.getUuid(), targetFile.getUuid());
		FileNodeDTO target = data.file(targetFile.getUuid());
		target.setState(3);
		target.setBytesCommitted(target.getContentLength());
	}
}
