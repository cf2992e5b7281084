/*
 * Default client event that wraps one segment content reference and reads the transfer hash and
 * upload ticket uuid through it on every call.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.content.IClientSegmentContentReference;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class ClientEventUploadSegmentStarted implements IDefaultClientEvent {

	private IClientSegmentContentReference clientSegmentContentReference;

	/**
	 * Delegates without a null check, so if the constructor received a null reference, this call
	 * throws a NullPointerException.
	 */
	public String getTransferHash() {
		return clientSegmentContentReference.getTransferHash();
	}

	public String getUploadTicketUuid() {
		return clientSegmentContentReference.getUploadTicketUuid();
	}
}
