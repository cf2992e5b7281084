/*
 * Carries one user's encrypted copy of an accessible's access key, tied to the public key it was
 * encrypted for through that key's hash.
 */
package com.dravanix.dto;

import com.dravanix.model.IAccessDescriptor;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class AccessDescriptorDTO implements IAccessDescriptor {
	private static final long serialVersionUID = 1L;

	@EqualsAndHashCode.Include
	private String uuid;
	private String userUuid;
	private String accessKey;
	private String publicKeyHash;
	private String accessibleUuid;

	/**
	 * The uuid stays null here, and equality uses only the uuid, so two descriptors built this way
	 * compare equal until one is given a uuid.
	 */
	public AccessDescriptorDTO(String userUuid, String accessKey, String publicKeyHash, String accessibleUuid) {
		this.userUuid = userUuid;
		this.accessKey = accessKey;
		this.publicKeyHash = publicKeyHash;
		this.accessibleUuid = accessibleUuid;
	}
}
