/*
 * Scope-aware event that holds an upload ticket uuid and a file uuid, both given to the
 * constructor and read through class-level Lombok getters.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;

import lombok.Getter;
import lombok.Setter;

@Getter
public class ClientEventUploadFileLoaded extends AbstractScopeAwareClientEvent {

	/**
	 * Only the ticket uuid has a setter, so it can be replaced after construction while the file
	 * uuid cannot.
	 */
	@Setter
	private String uploadTicketUuid;
	private String fileUuid;

	public ClientEventUploadFileLoaded(int scopeId, String uploadTicketUuid, String fileUuid) {
		super(scopeId);
		this.uploadTicketUuid = uploadTicketUuid;
		this.fileUuid = fileUuid;
	}

}
