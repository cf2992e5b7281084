/*
 * Wraps the exception from creating a local directory together with the LocalFile involved; the
 * message embeds that file's toString output.
 */
package com.dravanix.client.sync.exception;

import com.dravanix.client.sync.filesystem.LocalFile;

import lombok.Getter;

@Getter
public class LocalDirectoryCreationSyncException extends SyncException {

	private static final long serialVersionUID = 5214440944214868649L;
	
	private final LocalFile file;
	
	public LocalDirectoryCreationSyncException(LocalFile file, Exception e) {
		super("Can not create local file from sync " + file, e);
		this.file = file;
	}

}
