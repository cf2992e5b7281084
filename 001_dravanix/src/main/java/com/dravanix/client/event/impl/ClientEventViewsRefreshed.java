/*
 * Scope-aware event that may name a node, which getNode returns exactly as stored.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.INode;

public class ClientEventViewsRefreshed extends AbstractScopeAwareClientEvent {

	private INode node;

	/**
	 * Leaves node null, so getNode returns null for events built with only a scope id.
	 */
	public ClientEventViewsRefreshed(int scopeId) {
		super(scopeId);
	}

	public ClientEventViewsRefreshed(int scopeId, INode node) {
		super(scopeId);
		this.node = node;
	}

	public INode getNode() {
		return node;
	}
}
