/*
 * Root tree entry listing every share of the logged-in user, fetched from the service on each
 * call. Its getChildren returns null, as the base class does.
 */
package com.dravanix.client.swing.share.model;

import com.dravanix.client.ICachedNode;
import com.dravanix.client.Messages;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;

import java.util.ArrayList;
import java.util.List;

public class ShareListWrapper extends BaseNodeWrapper {

	public static final String NAME_KEY = Messages.LBL_SHARES_FILTER_ALL;
	private IServiceWrapper service;

	public ShareListWrapper(IServiceWrapper service) {
		super(NAME_KEY, true);
		this.service = service;
	}

	@Override
	public List<ICachedNode> getChildren() {
		return null;
	}

	/**
	 * Copies the shares into a new list typed as INode.
	 */
	@Override
	public List<INode> getNodeList() {
		return new ArrayList<>(this.getShareList());
	}

	@Override
	public List<IShare> getShareList() {
		return this.service.findAllSharesByLoggedInUser();
	}
}
