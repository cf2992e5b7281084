/*
 * Holds a share member's name, address and public key data; equality uses uuid only.
 */
package com.dravanix.dto;

import com.dravanix.model.IShareMember;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A member of a share; the uuid is the user's uuid. */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ShareMemberDTO implements IShareMember {
	private static final long serialVersionUID = 1L;

	@EqualsAndHashCode.Include
	private String uuid;
	private String name;
	private String address;
	private String publicKey;
	/**
	 * The hash and lock are kept exactly as set; nothing here derives them from publicKey.
	 */
	private String publicKeyHash;
	private String publicKeyLock;
}
