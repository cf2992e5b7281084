// Stands in for the product's server (not part of this project): IKeyService, the access descriptors (opaque strings).
package com.dravanix.stub;

import com.dravanix.dto.AccessDescriptorDTO;

import java.util.Comparator;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class KeyService {

	private final Store store;

	/** All callers send (user uuid, access key hex, public key hash, accessible uuid), unlike the interface's names. */
	public AccessDescriptorDTO createAccessDescriptorForAccessibleUuid(String userUuid, String accessKey, String publicKeyHash, String accessibleUuid) {
		return store.addDescriptor(new AccessDescriptorDTO(userUuid, accessKey, publicKeyHash, accessibleUuid));
	}

	/** The user's descriptor for the accessible, preferring the one made for his current public key; or null. */
	public AccessDescriptorDTO findAccessDescriptorForAccessibleByAccessibleUuidAndLoggedInUser(String accessibleUuid) {
		String userUuid = store.me().getUser().getUuid();
		String hash = store.me().getUser().getPublicKeyHash();
		return store.descriptorsOf(accessibleUuid).stream().filter(d -> userUuid.equals(d.getUserUuid()))
				.min(Comparator.comparing(d -> !d.getPublicKeyHash().equals(hash))).orElse(null);
	}

	public boolean hasUserAccessDescriptorForAccessible(String accessibleUuid, String userUuid) {
		return store.hasDescriptor(accessibleUuid, userUuid);
	}

	public String findPublicKeyHashOfLoggedInUser() {
		return store.me().getUser().getPublicKeyHash();
	}
}
