/*
 * Checked sync failure raised with a message when usable disk space cannot hold a download.
 */
package com.dravanix.client.sync.exception;

public class DiskSpaceFullException extends SyncException {

	private static final long serialVersionUID = 6704230710722303903L;

	public DiskSpaceFullException(String message) {
		super(message);
	}
	
}
