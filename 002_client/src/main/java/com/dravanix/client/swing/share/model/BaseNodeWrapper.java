/*
 * Provides a base for share-view tree entries that act as both IShare and ICachedNode while
 * holding only a display name, a generated uuid and a root flag. Subclasses supply their contents
 * through getNodeList and getShareList, and each call can compute that list afresh. Most other
 * share accessors and setters throw UnsupportedOperationException, so callers may only use the
 * members that return a value here. getNode returns the object itself, and toString returns the
 * name. Navigation members answer as a parentless leaf unless a subclass overrides them.
 */
package com.dravanix.client.swing.share.model;

import com.dravanix.client.ICachedNode;
import com.dravanix.dto.ShareMemberDTO;
import com.dravanix.dto.ShareMembershipDTO;
import com.dravanix.model.IEntity;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMembership;
import com.dravanix.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public abstract class BaseNodeWrapper implements IShare, ICachedNode {

	/**
	 * Appended to a random UUID in the constructor, so every id generated here ends with this
	 * marker.
	 */
	public static final String UUID_SUFFIX = "_TRANSIENT";

	/**
	 * Single message shared by every UnsupportedOperationException thrown in this class.
	 */
	private static final String METHOD_NOT_SUPPORTED_EXCEPTION = "This Method is not supported on this UI Model Object!";

	private String name;
	private String uuid;
	private boolean root;

	/**
	 * Each instance gets a fresh uuid, so two wrappers built with the same name still have
	 * different uuids. The name and root flag cannot change afterwards, because setName throws and
	 * there is no root setter.
	 */
	public BaseNodeWrapper(String name, boolean root) {
		this.name = name;
		// The result is the 36-character UUID text followed by the suffix, giving 46 characters in
		// all.
		this.uuid = UUID.randomUUID() + UUID_SUFFIX;
		this.root = root;
	}

	public void addShareMembership(final IShareMembership membership) {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public IFolder clone() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public void generatePublicKeyHash() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public String getAddress() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * Returns null rather than an empty list; NodesListWrapper overrides this to return an empty
	 * list, so callers must handle both.
	 */
	@Override
	public List<ICachedNode> getChildren() {
		return null;
	}

	/**
	 * Ignores the argument, so a later getChildren still gives its own computed answer.
	 */
	@Override
	public void setChildren(final List<ICachedNode> children) {

	}

	@Override
	public String getClientPath() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public String getCreatedBy() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public Long getCreatedDate() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public long getExpirationDate() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public long getExpirationPeriod() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public Long getId() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public String getIdentifier() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public void setIdentifier(final String identifier) {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(final String name) {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * Any code that unwraps the node behind a cached entry gets the wrapper itself.
	 */
	@Override
	public INode getNode() {
		return this;
	}

	/**
	 * Ignored, so getNode keeps returning this object.
	 */
	@Override
	public void setNode(final INode node) {

	}

	/**
	 * Subclasses return their current contents typed as INode.
	 */
	public abstract List<INode> getNodeList();

	@Override
	public Class<? extends INode> getNodeType() {
		return null;
	}

	public int getOldState() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public void setOldState(final int oldState) {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public void setState(final int state) {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * Builds a new membership on every call. Both objects get their fields through ReflectionUtil
	 * rather than setters. The member uuid is always the same fixed string, so repeated calls give
	 * distinct objects that compare equal only by that uuid value.
	 */
	@Override
	public IShareMembership getOwner() {
		ShareMembershipDTO membership = new ShareMembershipDTO();
		ShareMemberDTO owner = new ShareMemberDTO();
		ReflectionUtil.setFieldValue(owner, "uuid", "not a uuid");
		ReflectionUtil.setFieldValue(membership, "shareMember", owner);
		return membership;
	}

	public void setOwner(IShareMembership owner) {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * Base entries have no parent; OwnerListWrapper overrides this for its child entries.
	 */
	@Override
	public ICachedNode getParent() {
		return null;
	}

	@Override
	public String getParentUuid() {
		return null;
	}

	public void setParentUuid(String parentUuid) {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public String getPublicKey() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public String getPublicKeyHash() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public String getPublicKeyLock() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public int getSecurityLevel() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * Three-valued flags answer null, meaning neither true nor false, and their setters discard
	 * the value given.
	 */
	@Override
	public Boolean getShareAllowsInvitingUsers() {
		return null;
	}

	@Override
	public void setShareAllowsInvitingUsers(Boolean shareAllowsInvitingUsers) {

	}

	/**
	 * Subclasses return the shares they group; this may be a new list per call.
	 */
	public abstract List<IShare> getShareList();

	public Long getShareId() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public void setShareId(final Long shareId) {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public Boolean getShareIsReleasePending() {
		return null;
	}

	@Override
	public void setShareIsReleasePending(Boolean shareIsReleasePending) {

	}

	public Set<IShareMembership> getShareMemberships() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public int getState() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public Class<? extends IEntity> getType() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * Set once in the constructor, and no setter exists, so it stays fixed for the wrapper's life.
	 */
	@Override
	public String getUuid() {
		return uuid;
	}

	/**
	 * Null rather than true or false, matching the null child list above.
	 */
	@Override
	public Boolean hasChildren() {
		return null;
	}

	@Override
	public boolean isDescendant(ICachedNode node) {
		return false;
	}

	public boolean isEncrypted() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * The policy getters give fixed answers: members only read, only the owner invites, and the
	 * entry is permanent. The matching setters throw.
	 */
	@Override
	public boolean isOnlyOwnerInvites() {
		return true;
	}

	@Override
	public void setOnlyOwnerInvites(boolean onlyOwnerInvites) {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public boolean isPermanent() {
		return true;
	}

	@Override
	public boolean isReadonlyForMembers() {
		return true;
	}

	@Override
	public void setReadonlyForMembers(boolean readonlyForMembers) {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * Consistent with setName throwing: the tree must not offer a rename.
	 */
	@Override
	public boolean isRenameable() {
		return false;
	}

	/**
	 * OwnerListWrapper.getParent checks this flag to answer null for its top entry.
	 */
	public boolean isRootNode() {
		return root;
	}

	public void release() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public int getReviewResult() {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	public void setReviewResult(int reviewResult) {
		throw new UnsupportedOperationException(METHOD_NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * A new empty list each call, so callers may change it without affecting the wrapper.
	 */
	public List<Integer> getAllStates() {
		return new ArrayList<>();
	}


	public boolean isFolder() {
		return false;
	}

	/**
	 * Returns the name, which the subclasses pass in as a message key constant.
	 */
	@Override
	public String toString() {
		return name;
	}
}
