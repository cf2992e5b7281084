/*
 * Represents a user with contact data, a language, public key material and role names, and
 * equality uses uuid only. The address, role membership and end-to-end status are all derived from
 * these fields.
 */
package com.dravanix.dto;

import com.dravanix.model.IUser;

import java.util.HashSet;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

/** A user with the names of his roles and groups; the address is the e-mail address. */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class UserDTO implements IUser {
	private static final long serialVersionUID = 1L;

	@EqualsAndHashCode.Include
	private String uuid;
	private String username;
	private String name;
	private String email;
	/** ISO 639-1 code. */
	private String language;
	private String publicKey;
	private String publicKeyHash;
	private String publicKeyLock;
	private Set<String> roles = new HashSet<>();

	@Override
	public String getAddress() {
		// The address is simply the email field; no separate address is stored.
		return email;
	}

	@Override
	public boolean isMemberOfRole(String roleName) {
		// Returns false rather than throwing when setRoles has set the roles to null.
		return roles != null && roles.contains(roleName);
	}

	@Override
	public boolean isE2eEnabled() {
		// True when publicKey is non-null and non-empty; isNotEmpty does not trim, so a key of a
		// single space still counts as enabled.
		return StringUtils.isNotEmpty(publicKey);
	}
}
