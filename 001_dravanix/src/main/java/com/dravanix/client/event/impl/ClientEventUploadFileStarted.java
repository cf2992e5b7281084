/*
 * Scope-aware event that pairs a file Path with an IUploadTicket. The constructor sets both, and
 * class-level Lombok getters expose them with no setters.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.transfer.IUploadTicket;

import java.nio.file.Path;

import lombok.Getter;

@Getter
public class ClientEventUploadFileStarted extends AbstractScopeAwareClientEvent {

	private Path file;
	private IUploadTicket uploadTicket;

	public ClientEventUploadFileStarted(int scopeId, Path file, IUploadTicket uploadTicket) {
		super(scopeId);
		this.file = file;

		this.uploadTicket = uploadTicket;
	}
}
