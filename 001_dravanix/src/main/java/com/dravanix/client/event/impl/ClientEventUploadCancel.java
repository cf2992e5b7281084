/*
 * Scope-aware event that carries the transfer ticket for a cancel, and derives the ticket's uuid
 * on demand.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.transfer.ITransferTicket;

import lombok.Getter;

public class ClientEventUploadCancel extends AbstractScopeAwareClientEvent {

	@Getter
	private ITransferTicket ticket;

	public ClientEventUploadCancel(int scopeId, ITransferTicket ticket) {
		super(scopeId);
		this.ticket = ticket;
	}

	/**
	 * Returns null rather than throwing when the event was built with a null ticket.
	 */
	public String getUploadTicketUuid() {
		if (ticket != null) {
			return ticket.getUuid();
		}

		return null;
	}
}
