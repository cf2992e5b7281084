/*
 * Scope-aware event that holds a scope id and an ITransferTicket, both set once in the
 * constructor. Only a Lombok getter exposes the ticket, since there is no setter.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.transfer.ITransferTicket;

import lombok.Getter;

public class ClientEventUploadCancelFinished extends AbstractScopeAwareClientEvent {

	@Getter
	private ITransferTicket ticket;

	public ClientEventUploadCancelFinished(int scopeId, ITransferTicket ticket) {
		super(scopeId);
		this.ticket = ticket;
	}
}
