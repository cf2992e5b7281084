/*
 * Scope-aware event that holds an upload ticket and exposes two of its long values, with 0 as the
 * fallback when no ticket was given.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.transfer.IUploadTicket;

public class ClientEventUploadStarted extends AbstractScopeAwareClientEvent {

	private IUploadTicket uploadTicket = null;

	public ClientEventUploadStarted(int scopeId, IUploadTicket uploadTicket) {
		super(scopeId);
		this.uploadTicket = uploadTicket;
	}

	/**
	 * Returns 0 for a null ticket instead of throwing. For example, a ticket with 400 committed
	 * bytes yields 400.
	 */
	public long getBytesCommitted() {
		if (uploadTicket != null) {
			return uploadTicket.getBytesCommitted();
		}

		return 0;
	}

	/**
	 * Reads the ticket's authorized content length, and returns 0 when the ticket is null.
	 */
	public long getTotalSize() {
		if (uploadTicket != null) {
			return uploadTicket.getAuthorizedContentLength();
		}

		return 0;
	}

	public IUploadTicket getUploadTicket() {
		return uploadTicket;
	}
}
