/*
 * Root tree entry whose contents are all shares of the logged-in user, fetched from the service on
 * each call. Unlike the base class, it reports an empty child list instead of null.
 */
package com.dravanix.client.swing.share.model;

import com.dravanix.client.ICachedNode;
import com.dravanix.client.Messages;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;

import java.util.ArrayList;
import java.util.List;

public class NodesListWrapper extends BaseNodeWrapper {

	private static final String NAME_KEY = Messages.LBL_SHARES_FILTER_NODES;
	private IServiceWrapper service;

	public NodesListWrapper(IServiceWrapper service) {
		super(NAME_KEY, true);
		this.service = service;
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
		return service.findAllSharesByLoggedInUser();
	}

	@Override
	public List<ICachedNode> getChildren() {
		return new ArrayList<>();
	}
}
