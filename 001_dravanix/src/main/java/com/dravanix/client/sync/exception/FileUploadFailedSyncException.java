/*
 * Upload failure, built either from a message for the target-uuid and uploaded-count checks or
 * from a wrapped exception as cause.
 */
package com.dravanix.client.sync.exception;

public class FileUploadFailedSyncException extends SyncException {

	private static final long serialVersionUID = -6221174886956210434L;

	public FileUploadFailedSyncException(String message) {
		super(message);
	}
	
	public FileUploadFailedSyncException(Throwable exception) {
		super(exception);
	}
	
}
