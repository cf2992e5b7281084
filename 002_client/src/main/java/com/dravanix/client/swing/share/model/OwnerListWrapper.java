/*
 * Groups the logged-in user's shares by owner into a two-level tree. The root entry, from the
 * public constructor, returns one child wrapper per distinct owner uuid, builds that list once and
 * keeps it until clearOwnerList. Each child, from the private constructor, filters a fresh service
 * result on every call down to the shares whose owner uuid equals its memberUuid, and points back
 * to the root as its parent.
 */
package com.dravanix.client.swing.share.model;

import com.dravanix.client.ICachedNode;
import com.dravanix.client.Messages;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnerListWrapper extends BaseNodeWrapper {

	public static final String NAME_KEY = Messages.LBL_SHARES_FILTER_CREATOR;

	private String memberUuid;

	private boolean returnNodes;

	private List<IShare> ownerList;

	private OwnerListWrapper parent;

	private IServiceWrapper service;

	public OwnerListWrapper(IServiceWrapper service) {
		super(NAME_KEY, true);
		this.service = service;
	}

	/**
	 * Creates a child entry named after the owner. returnNodes set to true makes it list that
	 * owner's shares, and root is false so getParent returns the given parent.
	 */
	private OwnerListWrapper(final String name, final String memberUuid, final OwnerListWrapper parent, IServiceWrapper service) {
		super(name, false);
		this.memberUuid = memberUuid;
		this.returnNodes = true;
		this.service = service;
		this.parent = parent;
	}

	/**
	 * Drops the cached children so that the next getOwnerList rebuilds them from the service.
	 */
	public void clearOwnerList() {
		this.ownerList = null;
	}

	private List<IShare> getMemberShares() {
		List<IShare> shares = this.service.findAllSharesByLoggedInUser();
		List<IShare> memberShares = new ArrayList<>();
		for (IShare s : shares) {
			// An exact string match on the owner's uuid decides whether a share belongs to this
			// child.
			if (s.getOwner().getShareMember().getUuid().equals(this.memberUuid)) {
				memberShares.add(s);
			}
		}
		return memberShares;
	}

	public String getMemberUuid() {
		return memberUuid;
	}

	@Override
	public List<INode> getNodeList() {
		if (this.returnNodes) {
			return new ArrayList<>(this.getMemberShares());
		} else {
			return new ArrayList<>(this.getOwnerList());
		}
	}

	private List<IShare> getOwnerList() {
		// The cache is filled only while it is null, so later calls reuse the same child objects.
		if (this.ownerList == null) {
			this.ownerList = new ArrayList<>();
			Map<String, OwnerListWrapper> owners = new HashMap<>();
			List<? extends INode> shares = this.service.findAllSharesByLoggedInUser();
			for (INode n : shares) {
				if (n instanceof IShare share) {
					IShareMember owner = share.getOwner().getShareMember();
					String name = owner.getName();
					// Keying by owner uuid collapses shares with one owner. For example, three
					// shares owned by two users yield two children, and the first share seen for
					// an owner supplies that child's name.
					owners.computeIfAbsent(owner.getUuid(), k -> new OwnerListWrapper(name, k, this, this.service));

				}
			}
			// The children come out in HashMap iteration order, with no sorting.
			for (Map.Entry<String, OwnerListWrapper> entry : owners.entrySet()) {
				this.ownerList.add(entry.getValue());
			}
		}
		return this.ownerList;
	}

	@Override
	public ICachedNode getParent() {
		if (this.isRootNode()) {
			return null;
		}
		return this.parent;
	}

	@Override
	public List<IShare> getShareList() {
		if (this.returnNodes) {
			return this.getMemberShares();
		} else {
			return this.getOwnerList();
		}
	}
}
