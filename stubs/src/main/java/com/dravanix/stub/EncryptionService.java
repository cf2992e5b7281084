// Stands in for the product's server (not part of this project): IEncryptionService, private key and SecuPass change.
package com.dravanix.stub;

import com.dravanix.dto.AccessDescriptorDTO;
import com.dravanix.dto.KeyPairDTO;
import com.dravanix.dto.UserDTO;
import com.dravanix.model.IAccessDescriptor;
import com.dravanix.util.HashUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EncryptionService {

	private final Store store;
	private final ShareService shareService;
	private final DeliveryService deliveryService;

	public String findPrivateKeyOfLoggedInUser() {
		return store.me().getEncryptedPrivateKey();
	}

	public boolean isE2eAccount(String userName) {
		Store.Account account = store.findAccount(userName);
		return account != null && account.getUser().getPublicKey() != null;
	}

	public boolean hasLoggedInUserPendingReleasableAccessDescriptors() {
		return !shareService.findRedistributablePendingE2EShareMemberships().isEmpty() || !deliveryService.findRedistributablePendingEncryptedDeliveries().isEmpty();
	}

	/** Deletes the user's descriptors made neither for his current public key nor for the locked new one. */
	public void removeObsoleteAccessDescriptorsForLoggedInUser() {
		UserDTO me = store.me().getUser();
		String lockHash = me.getPublicKeyLock() == null ? null : HashUtil.createSHA512(me.getPublicKeyLock());
		store.descriptors.values().removeIf(d -> d.getUserUuid().equals(me.getUuid()) && !d.getPublicKeyHash().equals(me.getPublicKeyHash())
				&& !d.getPublicKeyHash().equals(lockHash));
	}

	/** The callers send the new public key (PEM); until the reset, granters also encrypt for it. */
	public boolean lockPublicKeyForLoggedInUser(String newPublicKey) {
		store.me().getUser().setPublicKeyLock(newPublicKey);
		return true;
	}

	public void resetPublicKeyLockForLoggedInUser() {
		store.me().getUser().setPublicKeyLock(null);
	}

	public long countAccessDescriptorsForLoggedInUser() {
		return current().size();
	}

	/** The user's descriptors made for his current public key, in creation order. */
	public List<IAccessDescriptor> findOldAccessDescriptorsOfLoggedInUser(int firstResult, int maxResults) {
		List<IAccessDescriptor> current = current();
		return new ArrayList<>(current.subList(Math.min(firstResult, current.size()), Math.min(firstResult + maxResults, current.size())));
	}

	private List<IAccessDescriptor> current() {
		UserDTO me = store.me().getUser();
		return store.descriptors.values().stream().filter(d -> d.getUserUuid().equals(me.getUuid()) && d.getPublicKeyHash().equals(me.getPublicKeyHash()))
				.collect(Collectors.toList());
	}

	public void saveAccessDescriptors(List<IAccessDescriptor> accessDescriptors) {
		accessDescriptors.forEach(d -> store.addDescriptor((AccessDescriptorDTO) d));
	}

	/** The callers send the descriptor's uuid. */
	public String generateAccessKeyVerificationHash(String accessDescriptorUuid) {
		return HashUtil.createAccessDescriptorVerificationHash(own(accessDescriptorUuid));
	}

	public void deleteAccessDescriptorByUuid(String accessDescriptorUuid) {
		store.descriptors.remove(own(accessDescriptorUuid).getUuid());
	}

	private AccessDescriptorDTO own(String accessDescriptorUuid) {
		AccessDescriptorDTO d = store.descriptors.get(accessDescriptorUuid);
		if (d == null || !d.getUserUuid().equals(store.myUuid())) {
			throw Store.denied("access descriptor " + accessDescriptorUuid);
		}
		return d;
	}

	public void changePrivateKey(KeyPairDTO keyPairDTO) {
		AccountService.setKeyPair(store.me(), keyPairDTO);
	}
}
