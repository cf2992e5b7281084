// Stands in for the product's server (not part of this project): IKeyService, the access descriptors (opaque strings).
package com.dravanix.stub;

import com.dravanix.dto.AccessDescriptorDTO;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class KeyService {

	private final Store store;

	/** All callers send (user uuid, access key hex, public key hash, accessible uuid), unlike the interface's names. */
	public AccessDescriptorDTO createAccessDescriptorForAccessibleUuid(String userUuid, String accessKey, String publicKeyHash, String accessibleUuid) {
		return store.addDescriptor(new AccessDescriptorDTO(userUuid, accessKey, publicKeyHash, accessibleUuid));
	}

	public AccessDescriptorDTO findAccessDescriptorForAccessibleByAccessibleUuidAndLoggedInUser(String accessibleUuid) {
		return store.myDescriptor(accessibleUuid);
	}

	public boolean hasUserAccessDescriptorForAccessible(String accessibleUuid, String userUuid) {
		return store.hasDescriptor(accessibleUuid, userUuid);
	}

	public String findPublicKeyHashOfLoggedInUser() {
		return store.me().getUser().getPublicKeyHash();
	}
}
