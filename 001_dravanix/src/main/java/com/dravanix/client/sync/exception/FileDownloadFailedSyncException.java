/*
 * Wraps any exception thrown while downloading a node, keeping it as the cause.
 */
package com.dravanix.client.sync.exception;

public class FileDownloadFailedSyncException extends SyncException {

	private static final long serialVersionUID = -6963938770098265649L;

	public FileDownloadFailedSyncException(Throwable cause) {
		super(cause);
	}
	
}
