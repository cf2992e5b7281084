package com.dravanix.client.event;

import lombok.Getter;

/**
 * Base of the share transfer events; the identifier names the transfer.
 */
@Getter
public abstract class AbstractClientEventShareTransfer implements IDefaultClientEvent {

	private final String identifier;

	protected AbstractClientEventShareTransfer(String identifier) {
		this.identifier = identifier;
	}
}
