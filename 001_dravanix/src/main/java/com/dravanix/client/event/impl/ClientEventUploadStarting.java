/*
 * Scope-aware event that stores an IUploadTicket set once in the constructor. Class-level Lombok
 * generates only getters.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.transfer.IUploadTicket;

import lombok.Getter;

@Getter
public class ClientEventUploadStarting extends AbstractScopeAwareClientEvent {

	private IUploadTicket uploadTicket;

	public ClientEventUploadStarting(int scopeId, IUploadTicket uploadTicket) {
		super(scopeId);
		this.uploadTicket = uploadTicket;
	}

}
