/*
 * Checked sync failure raised when a local or remote item no longer matches its queue entry's
 * recorded metadata; it keeps that entry, readable through the Lombok getter.
 */
package com.dravanix.client.sync.exception;

import com.dravanix.client.sync.resolution.queue.SyncQueueEntry;

import lombok.Getter;

@Getter
public class FileChangedDuringSyncException extends SyncException {

	private static final long serialVersionUID = -7564129631754420782L;
	private SyncQueueEntry entry;
	
	public FileChangedDuringSyncException(SyncQueueEntry entry, String message) {
		super(message);
		this.entry = entry;
	}

}
