/*
 * Scope-aware event that reports a file node together with its upload ticket uuid and two long
 * counts. Every field has Lombok getters and setters, so any of them can change after
 * construction.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.IFileNode;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ClientEventUploadFileRegistered extends AbstractScopeAwareClientEvent {


	private String uploadTicketUuid;
	private IFileNode fileNode;
	private long currentFileCount;
	private long allFilesCount;

	/**
	 * Callers pass the ticket uuid before the node. Both counts are stored exactly as given, with
	 * no check between them.
	 */
	public ClientEventUploadFileRegistered(int scopeId, String uploadTicketUuid, IFileNode fileNode, long currentFileCount, long allFilesCount) {
		super(scopeId);
		this.fileNode = fileNode;
		this.uploadTicketUuid = uploadTicketUuid;
		this.currentFileCount = currentFileCount;
		this.allFilesCount = allFilesCount;
	}

}
