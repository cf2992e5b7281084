/*
 * Scope-aware event that names an upload ticket only by its uuid string, set once in the
 * constructor and read through a Lombok getter.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;

import lombok.Getter;

@Getter
public class ClientEventUploadPaused extends AbstractScopeAwareClientEvent {

	private String uploadTicketUuid;

	public ClientEventUploadPaused(int scopeId, String uploadTicketUuid) {
		super(scopeId);
		this.uploadTicketUuid = uploadTicketUuid;
	}

}
