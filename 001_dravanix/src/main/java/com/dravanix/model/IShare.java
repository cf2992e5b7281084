package com.dravanix.model;

/** A dataroom: the root folder (parentUuid null) of a share tree. */
public interface IShare extends IFolder {

	IShareMembership getOwner();

	int getSecurityLevel();

	boolean isReadonlyForMembers();

	void setReadonlyForMembers(boolean readonlyForMembers);

	boolean isOnlyOwnerInvites();

	void setOnlyOwnerInvites(boolean onlyOwnerInvites);

	boolean isPermanent();

	boolean isRenameable();
}
