// Stands in for the product's server (not part of this project): IDeliveryService, deliveries of delivery shares.
package com.dravanix.stub;

import com.dravanix.dto.DeliveryInfoDTO;
import com.dravanix.dto.DeliveryShareDTO;
import com.dravanix.dto.DeliveryTemplateDTO;
import com.dravanix.dto.MessageDTO;
import com.dravanix.exception.NoRecipientsForShareAvailableException;
import com.dravanix.exception.RecipientNotFoundException;
import com.dravanix.info.IDeliveryInfo;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IDeliveryTemplate;
import com.dravanix.model.INode;
import com.dravanix.stub.Store.Membership;
import com.dravanix.stub.TransferData.Delivery;
import com.dravanix.stub.TransferData.Upload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

/** The recipients of a delivery share are its members; each gets a delivery with its own copy of the template's message. */
@Log4j2
@RequiredArgsConstructor
public class DeliveryService {

	private final Store store;
	private final TransferData data;
	private final TransferShareService shareService;

	/** Stores the message (at level 30 the body is ciphertext) and makes the recipients members, new users for unknown addresses. */
	public IDeliveryShare registerDeliveries(String shareUuid, String subject, String body, List<String> recipientAddresses)
			throws NoRecipientsForShareAvailableException {
		DeliveryShareDTO share = owned(shareUuid);
		if (recipientAddresses == null || recipientAddresses.stream().allMatch(a -> a == null || a.isBlank())) {
			throw new NoRecipientsForShareAvailableException("No recipients for delivery share " + shareUuid);
		}
		MessageDTO message = new MessageDTO(subject, body);
		message.setUuid(Store.uuid());
		DeliveryTemplateDTO template = new DeliveryTemplateDTO();
		template.setUuid(Store.uuid());
		template.setMessage(message);
		share.setDeliveryTemplate(template);
		for (String address : recipientAddresses) {
			if (address != null && !address.isBlank()) {
				template.getRecipients().add(address.trim());
				String userUuid = store.findOrCreateAccount(address.trim()).getUser().getUuid();
				if (store.membership(shareUuid, userUuid) == null) {
					// without a public key the recipient waits until the sender grants him the file keys
					store.addMembership(shareUuid, userUuid, false, share.getSecurityLevel() >= 20 && store.user(userUuid).getPublicKey() == null);
				}
			}
		}
		deliverToNewRecipients(share);
		return (IDeliveryShare) shareService.view(share, false);
	}

	/** Delivers the share to all its recipients. */
	public Set<IDelivery> deliver(String shareUuid, boolean publicAccess) {
		DeliveryShareDTO share = owned(shareUuid);
		deliverToNewRecipients(share);
		return data.deliveries().filter(d -> d.getShareUuid().equals(shareUuid)).peek(d -> d.setDelivered(true)).peek(d -> notifyUnencrypted(share, d)).map(data::toDto)
				.collect(Collectors.toCollection(HashSet::new));
	}

	/** The callers send the added recipients' addresses as second argument: delivers to the members that have no delivery yet. */
	public Set<IDelivery> deliver(String shareUuid, String recipients) {
		DeliveryShareDTO share = owned(shareUuid);
		return deliverToNewRecipients(share).stream().peek(d -> d.setDelivered(true)).peek(d -> notifyUnencrypted(share, d)).map(data::toDto).collect(Collectors.toCollection(HashSet::new));
	}

	/** From level 30 on the client grants the recipient access to the message first, then asks for the mail (saveDeliveryAndSendDeliveryNotification). */
	private void notifyUnencrypted(DeliveryShareDTO share, Delivery d) {
		if (share.getSecurityLevel() < 30) {
			sendNotification(d);
		}
	}

	/** Creates a delivery for each recipient (member but owner) that has none. */
	private List<Delivery> deliverToNewRecipients(DeliveryShareDTO share) {
		List<Delivery> created = new ArrayList<>();
		for (Membership m : store.membershipsOf(share.getUuid())) {
			if (!m.isOwner() && data.deliveries().noneMatch(d -> d.getShareUuid().equals(share.getUuid()) && d.getRecipientUuid().equals(m.getUserUuid()))) {
				Delivery d = new Delivery(share.getUuid(), store.myUuid(), m.getUserUuid(), share.getDeliveryTemplate().getMessage());
				data.deliveries.put(d.getUuid(), d);
				created.add(d);
			}
		}
		return created;
	}

	/** null for a share that is no delivery share. */
	public IDeliveryShare findDeliveryShareByUuid(String shareUuid) {
		return shareService.findDeliveryShare(shareUuid);
	}

	public IDelivery findDeliveryByUuid(String deliveryUuid) {
		Delivery d = data.delivery(deliveryUuid);
		return d == null ? null : data.toDto(d);
	}

	public IDeliveryShare findDeliveryShareByDelivery(String deliveryUuid) {
		Delivery d = data.delivery(deliveryUuid);
		return d == null ? null : (IDeliveryShare) shareService.view(data.deliveryShare(d.getShareUuid()), false);
	}

	/** All deliveries of the share for its sender, a recipient's own for him. */
	public Set<IDelivery> findDeliveriesByShare(String shareUuid) {
		return data.deliveries().filter(d -> d.getShareUuid().equals(shareUuid) && data.delivery(d.getUuid()) != null).map(data::toDto)
				.collect(Collectors.toCollection(HashSet::new));
	}

	public IDeliveryInfo createDeliveryInfo(IDelivery delivery) {
		Delivery d = data.delivery(delivery.getUuid());
		if (d == null) {
			throw Store.denied("delivery " + delivery.getUuid());
		}
		DeliveryInfoDTO info = new DeliveryInfoDTO();
		info.setDelivery(data.toDto(d));
		store.files(d.getShareUuid()).forEach(f -> info.getFiles().add((INode) shareService.view(f, false)));
		return info;
	}

	public List<IDeliveryInfo> createDeliveryInfos(IDeliveryShare deliveryShare) {
		return findDeliveriesByShare(deliveryShare.getUuid()).stream().map(this::createDeliveryInfo).collect(Collectors.toCollection(ArrayList::new));
	}

	public IDeliveryTemplate findDeliveryTemplateByUploadTicket(String ticketUuid) {
		Upload upload = data.upload(ticketUuid);
		return upload != null && store.shareOf(upload.getTicket().getTargetFolderUuid()) instanceof DeliveryShareDTO share ? share.getDeliveryTemplate() : null;
	}

	/** The level of the delivery share whose template or one of whose deliveries carries the message. */
	public int findSecurityLevelByMessageUuid(String messageUuid) {
		return store.nodes.values().stream().filter(DeliveryShareDTO.class::isInstance).map(DeliveryShareDTO.class::cast)
				.filter(s -> s.getDeliveryTemplate() != null && messageUuid.equals(s.getDeliveryTemplate().getMessage().getUuid())
						|| data.deliveries().anyMatch(d -> d.getShareUuid().equals(s.getUuid()) && d.getMessage().getUuid().equals(messageUuid)))
				.findFirst().orElseThrow(() -> new IllegalArgumentException("No message " + messageUuid)).getSecurityLevel();
	}

	/** The callers send the message uuid of the user's delivery. */
	public void markDeliveryRead(String messageUuid, boolean forFileCleanup) {
		data.deliveries().filter(d -> d.getRecipientUuid().equals(store.myUuid()) && d.getMessage().getUuid().equals(messageUuid)).forEach(d -> d.setRead(true));
	}

	/** Marks the delivery notified and logs the notification mail in its stead. */
	public void saveDeliveryAndSendDeliveryNotification(IDelivery delivery) {
		Delivery d = data.delivery(delivery.getUuid());
		if (d == null || !d.getSenderUuid().equals(store.myUuid())) {
			throw Store.denied("delivery " + delivery.getUuid());
		}
		d.setNotified(true);
		sendNotification(d);
	}

	/** The stand-in sends no mail: one log line per recipient stands in for it. */
	private void sendNotification(Delivery d) {
		log.info("Delivery mail to {}: delivery {}, opened by dravanix://open?dravanixBaseUrl={}&deliveryUuid={}",
				store.user(d.getRecipientUuid()).getEmail(), d.getUuid(), store.baseUrl, d.getUuid());
	}

	public void validateRecipientAddresses(Set<String> recipientAddresses) throws RecipientNotFoundException {
		for (String address : recipientAddresses) {
			if (store.findAccount(address.trim()) == null) {
				throw new RecipientNotFoundException(address);
			}
		}
	}

	/** The user's level-30 deliveries whose recipient has a public key now but no access to the message yet. */
	public Set<IDelivery> findRedistributablePendingEncryptedDeliveries() {
		return data.deliveries().filter(d -> d.getSenderUuid().equals(store.myUuid()) && pendingMessage(d) && store.user(d.getRecipientUuid()).getPublicKey() != null)
				.map(data::toDto).collect(Collectors.toCollection(HashSet::new));
	}

	/** Whether deliveries to the user still wait for the sender to grant him access. */
	public boolean hasOutstandingPendingEncryptedDeliveries() {
		return data.deliveries().anyMatch(d -> d.getRecipientUuid().equals(store.myUuid()) && d.isDelivered()
				&& (pendingMessage(d) || shareService.isShareRedistributionRequiredForUser(d.getShareUuid(), store.myUuid())));
	}

	private boolean pendingMessage(Delivery d) {
		return data.deliveryShare(d.getShareUuid()).getSecurityLevel() >= 30 && !store.hasDescriptor(d.getMessage().getUuid(), d.getRecipientUuid());
	}

	private DeliveryShareDTO owned(String shareUuid) {
		DeliveryShareDTO share = data.deliveryShare(shareUuid);
		Membership mine = share == null ? null : store.membership(shareUuid, store.myUuid());
		if (mine == null || !mine.isOwner()) {
			throw Store.denied("delivery share " + shareUuid);
		}
		return share;
	}
}
