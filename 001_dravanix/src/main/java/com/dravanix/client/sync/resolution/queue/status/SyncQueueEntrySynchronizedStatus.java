package com.dravanix.client.sync.resolution.queue.status;

/**
 * Once set, this status wins over both the required action and the indexed status in
 * SyncStatusUtil.extractStatus.
 */
public enum SyncQueueEntrySynchronizedStatus implements SyncQueueEntryStatus{
	/**
	 * The post processing state, so the sync queue can delete the actual
	 * status entry. The synchronized local/remote file will continue to
	 * exist with its own sync queue entry
	 */
	SYNCHRONIZED,
	/**
	 * A incomplete entry is processed. The file is not downloaded/uploaded
	 */
	SKIPPED_REMOTE_INCOMPLETE,
	/**
	 * A unreleased entry is processed. The file is not downloaded/uploaded in case client is downgraded to unreleased version
	 */
	SKIPPED_REMOTE_UNRELEASED,
	/**
	 * Remote file is deleted after download start or not present anymore on server
	 */
	SKIPPED_FILE_NOT_FOUND;
}
