/*
 * Scope-aware event that carries an upload ticket and an int delay before retry. Both are set once
 * in the constructor and exposed through class-level Lombok getters.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.transfer.IUploadTicket;

import lombok.Getter;

@Getter
public class ClientEventUploadRetried extends AbstractScopeAwareClientEvent {

	private IUploadTicket uploadTicket;
	private int delayBeforeRetry;

	public ClientEventUploadRetried(int scopeId, IUploadTicket uploadTicket, int delayBeforeRetry) {
		super(scopeId);
		this.uploadTicket = uploadTicket;
		this.delayBeforeRetry = delayBeforeRetry;
	}

}
