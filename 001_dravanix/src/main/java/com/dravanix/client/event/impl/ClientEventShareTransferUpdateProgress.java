/*
 * Event that passes a transfer uuid to its base class and keeps a long progress value, fixed at
 * construction and read through a Lombok getter.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractClientEventShareTransfer;

import lombok.Getter;

public class ClientEventShareTransferUpdateProgress extends AbstractClientEventShareTransfer {
	@Getter
	private final long progress;

	public ClientEventShareTransferUpdateProgress(String uuid, long progress) {
		super(uuid);
		this.progress = progress;
	}
}
