/*
 * Scope-aware event that links a scope id, handed to the base class, to an upload ticket that the
 * constructor stores and the getter returns unchanged.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.transfer.IUploadTicket;

public class ClientEventUploadAcknowledged extends AbstractScopeAwareClientEvent {

	private IUploadTicket uploadTicket;

	public ClientEventUploadAcknowledged(int scopeId, IUploadTicket uploadTicket) {
		super(scopeId);
		this.uploadTicket = uploadTicket;
	}

	public IUploadTicket getUploadTicket() {
		return uploadTicket;
	}
}
