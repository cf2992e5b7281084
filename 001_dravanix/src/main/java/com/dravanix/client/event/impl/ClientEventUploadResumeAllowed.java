/*
 * Scope-aware event that may carry an IUploadTicket, depending on which of its two constructors
 * the caller uses.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.transfer.IUploadTicket;

import lombok.Getter;

public class ClientEventUploadResumeAllowed extends AbstractScopeAwareClientEvent {

	@Getter
	private IUploadTicket uploadTicket;

	public ClientEventUploadResumeAllowed(int scopeId, IUploadTicket uploadTicket) {
		super(scopeId);
		this.uploadTicket = uploadTicket;
	}

	/**
	 * Leaves uploadTicket null, so getUploadTicket returns null for events built this way.
	 */
	public ClientEventUploadResumeAllowed(int scopeId) {
		super(scopeId);
	}
}
