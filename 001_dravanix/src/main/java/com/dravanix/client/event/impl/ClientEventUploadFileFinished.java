/*
 * Default client event that wraps one File, given at construction and returned by a hand-written
 * getter.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;

import java.io.File;

public class ClientEventUploadFileFinished implements IDefaultClientEvent {

	private File file;

	public ClientEventUploadFileFinished(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
