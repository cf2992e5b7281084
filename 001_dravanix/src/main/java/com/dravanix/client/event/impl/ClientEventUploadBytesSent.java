/*
 * Scope-aware event whose byte count and ticket uuid start at 0 and null and are filled in later
 * through Lombok setters.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ClientEventUploadBytesSent extends AbstractScopeAwareClientEvent {

	private long bytesUploaded;
	private String uploadTicketUuid;

	public ClientEventUploadBytesSent(int scopeId) {
		super(scopeId);
	}
}
