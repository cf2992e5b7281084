/*
 * Raised before deleting a local folder that still lists children, carrying the queue entry whose
 * removal was refused.
 */
package com.dravanix.client.sync.exception;

import com.dravanix.client.sync.resolution.queue.SyncQueueEntry;

public class FolderNotEmptySyncException extends SyncException {

	private static final long serialVersionUID = 5264753360352674914L;
	
	private SyncQueueEntry entry;

	public FolderNotEmptySyncException(String message, SyncQueueEntry entry) {
		super(message);
		this.entry = entry;
	}

	public SyncQueueEntry getEntry() {
		return entry;
	}

}
