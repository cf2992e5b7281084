/*
 * Extends a folder with share settings: the owning membership, a security level, and flags for
 * member rights, invitations, permanence and renaming.
 */
package com.dravanix.dto;

import com.dravanix.model.IShare;
import com.dravanix.model.IShareMembership;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * It declares no equals of its own, so NodeDTO's uuid-only equality applies.
 */
@Getter
@Setter
@NoArgsConstructor
public class ShareDTO extends FolderDTO implements IShare {
	private static final long serialVersionUID = 1L;

	private IShareMembership owner;
	private int securityLevel;
	private boolean readonlyForMembers;
	private boolean onlyOwnerInvites;
	private boolean permanent;
	private boolean renameable;

	/**
	 * Sets only the security level; name and client path stay null.
	 */
	public ShareDTO(int securityLevel) {
		this.securityLevel = securityLevel;
	}
}
