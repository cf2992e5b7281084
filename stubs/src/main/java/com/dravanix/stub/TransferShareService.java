// Stands in for the product's server (not part of this project): the IShareService methods of transfers and delivery shares.
package com.dravanix.stub;

import com.dravanix.dto.DeliveryShareDTO;
import com.dravanix.dto.DeliveryShareInfoDTO;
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
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Served for IShareService together with the methods it inherits. */
public class TransferShareService extends ShareService {

	private final TransferData data;

	public TransferShareService(Store store, TransferData data) {
		super(store);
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
		store.addMembership(share.getUuid(), store.myUuid(), true, false);
		return (IDeliveryShare) view(share, false);
	}

	public IDeliveryShare findDeliveryShare(String shareUuid) {
		DeliveryShareDTO share = data.deliveryShare(shareUuid);
		return share == null || store.membership(shareUuid, store.myUuid()) == null ? null : (IDeliveryShare) view(share, false);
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
		Download download = data.download(ticketUuid);
		return upload != null ? data.toDto(upload) : download != null ? download.getTicket() : null;
	}

	public List<IFileNode> findAllNotCompletelyUploadedFilesOfTransferTicket(String ticketUuid) {
		Upload upload = data.upload(ticketUuid);
		return upload == null ? new ArrayList<>() : new ArrayList<>(data.incompleteFiles(upload));
	}

	/**
	 * Copies the node with its subtree into the target folder (the copy named alternativeName when given); copied files are
	 * complete without bytes until copyBinaryDataOfFileNode.
	 *
	 * @return source uuid to copy uuid, for every node copied
	 */
	public Map<String, String> cloneAndSaveNode(INode source, IFolder targetFolder, String alternativeName) {
		store.readable(source.getUuid());
		store.readable(targetFolder.getUuid());
		Map<String, String> clones = store.copyNode(source.getUuid(), targetFolder.getUuid(), alternativeName, false);
		clones.values().stream().map(data::file).filter(Objects::nonNull).forEach(TransferData::complete);
		return clones;
	}

	/** Gives the target the source's segments, encryption flag and access descriptors (its bytes stay under the source's key). */
	public void copyBinaryDataOfFileNode(IFileNode sourceFile, IFileNode targetFile) {
		store.readable(sourceFile.getUuid());
		store.readable(targetFile.getUuid());
		store.copyContent(sourceFile.getUuid(), targetFile.getUuid());
		TransferData.complete(data.file(targetFile.getUuid()));
	}
}
