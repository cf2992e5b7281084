package com.dravanix.client.sync.resolution.queue.status;

/**
 * Outcome of comparing a scanned entry with the stored sync data, before any required action is
 * chosen. SyncStatusUtil.extractStatus falls back to it only when an entry has neither a
 * synchronized status nor a required action. BOTH_CREATED and BOTH_UPDATED are the only conflict
 * values there, and REMOTE_INCOMPLETE and REMOTE_UNRELEASED count as skipping.
 */
public enum SyncQueueEntryIndexedStatus implements SyncQueueEntryStatus{
	/**
	 * Shows that the file/folder is created locally and wasn't present remotely before
	 * scanning. Any final resolution action is needed to be determined.
	 */
	LOCAL_CREATED,
	/**
	 * Shows that the file/folder is updated locally and still wasn't synchronized (updated) remotely before
	 * scanning. Any final resolution action is needed to be determined.
	 */
	LOCAL_UPDATED,
	/**
	 * Shows that the file/folder is manually resolved as updated.
	 */
	LOCAL_UPDATED_MANUALLY_RESOLVED,
	/**
	 * Shows that the file/folder is deleted locally and wasn't present remotely before
	 * scanning. Any final resolution action is needed to be determined.
	 */
	LOCAL_DELETED,
	/**
	 * Shows that the file/folder is already updated remotely (synchronized locally)
	 * since last scanning. Any final resolution action is needed to be determined.
	 */
	REMOTE_UPDATED,
	/**
	 * Shows that the file/folder is manually resolved as updated.
	 */
	REMOTE_UPDATED_MANUALLY_RESOLVED,
	/**
	 * Shows that remote file/folder is present and it didn't exist locally
	 * since last scanning. Any final resolution action is needed to be determined.
	 */
	REMOTE_CREATED,
	/**
	 * Also called ghost, this is the case when remote resource is deleted and
	 * this information is unknown to the client
	 */
	REMOTE_DELETED,
	/**
	 * Conflict when both remote file and locally scanned one are created, but it cannot
	 * be assumed if these are equal or not
	 */
	BOTH_CREATED,
	/**
	 * Conflict when both remote file and locally scanned one are updated, because both last modification date, 
	 * size and encryption key are different than the latest synced ones
	 */
	BOTH_UPDATED,
	/**
	 * In case remote and local files are updated simultaneously but both are modified identically,
	 * then the synchronization is not needed. This case covers just the cases after the synchronization.
	 */
	BOTH_EQUAL,
	/**
	 * Remote incomplete files are skipped (error state)
	 */
	REMOTE_INCOMPLETE,
	/**
	 * Remote unreleased files are skipped
	 */
	REMOTE_UNRELEASED;
}
