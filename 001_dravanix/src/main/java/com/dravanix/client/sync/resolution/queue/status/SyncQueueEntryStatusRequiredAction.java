package com.dravanix.client.sync.resolution.queue.status;

/**
 * Action an entry still needs. extractStatus prefers it over the indexed status, but not over a
 * synchronized one. SyncQueueStatisticsCalculator switches over these constants. UPDATE_LOCAL_*
 * count as downloads and UPDATE_REMOTE_* as uploads, delete variants included. IGNORE and
 * IGNORE_MANUALLY add nothing, and REMOVE_REMOTE_MANUALLY throws and aborts the whole calculation.
 * A new constant needs its own case there, or the default branch throws IllegalArgumentException.
 */
public enum SyncQueueEntryStatusRequiredAction implements SyncQueueEntryStatus {
	/**
	 * Once the remote entry is deleted and local is updated since that time, 
	 * both remote and local view are not in sync and the remote resource needs
	 * to be reuploaded. The cause for this is, that remotely deleted resources
	 * are allowed to be synced remotely –to keep latest account’s resources
	 * structure in sync.
	 */
	UPDATE_LOCAL_MANUALLY_CREATE_NEW,
	/**
	 * Once remote entry is updated and local is deleted, then the deletion action
	 * of the local resource needs to be done, because the remote version is the 
	 * most recent on and that must be the synchronous view at the moment.
	 * 
	 * The local resource deletion confirmation can be cancelled by the user and then 
	 * the local resource will be silently kept. But this will make the local view not
	 * synchronized.
	 */
	UPDATE_LOCAL_MANUALLY_DELETE_EXISTING,
	/**
	 * The local entry is created after latest synchronization. When it comes
	 * to upload on cloud, the remote entry to be checked if it already exists
	 * and depending on user preference the local entry could be reuploaded as new one.
	 * 
	 * @see #UPDATE_REMOTE_SILENTLY
	 */
	UPDATE_REMOTE_MANUALLY_CREATE_NEW,
	/**
	 * In case local resource is not meant to be created, but existing
	 * in order environment content the local status is resolved as overwrite
	 * existing one and it comes with a delete request, that should be processed.
	 */
	UPDATE_REMOTE_MANUALLY_DELETE_EXISTING,
	/**
	 * Once the store is done, the sync queue needs the local entry to be 
	 * synchronized to the database. This status is used just for processing
	 * queue entries and must not be displayed in the storage view.
	 */
	UPDATE_LOCAL_SILENTLY,
	/**
	 * Once the store is done, the sync queue needs the remote entry to be
	 * synchronized to the database. This status is used just for processing
	 * queue entries and must not be displayed in the storage view.
	 */
	UPDATE_REMOTE_SILENTLY,
	/**
	 * Shows that remove should be done remotely. This is sort of trash
	 * state, that must be approved and processed on the next sync that filed it.
	 */
	REMOVE_REMOTE_MANUALLY,
	/**
	 * Shows that the remote sync database is excessive and needs to
	 * be removed from the database.
	 */
	REMOVE_LOCAL_MANUALLY,
	/**
	 * Shows that the file/folder is deleted and re-uploaded again and the operations 
	 * already performed were:
	 * <br/>
	 * 1. entry status is updated to REMOTE_CREATED in the next file list refreshing
	 * 2. remote folder is deleted and its sync data tree of children created
	 * 3. folder/file re/uploaded as new resource, that means that all other children statuses
	 * 	are deleted and nothing to be done with the statuses
	 * <br/>
	 * This entry state exactly means that nothing to be done at all, but only keep the
	 * latest operations list if case the results need to be reversed.
	 */
	IGNORE_MANUALLY,
	/**
	 * Once the sync data is in sync state and nothing to be done with it the IGNORE
	 * state needs to be set to the resource. It then will not be updated anymore or
	 * reprocessed at all.
	 */
	IGNORE,
	/**
	 * Once remote entry is incomplete, the incomplete files remain in the remote storage,
	 * but they must be skipped and not synchronized locally.
	 */
	SKIP_REMOTE_INCOMPLETE,
	/**
	 * Once remote entry is unreleased, the upgraded contents are skipped in case the client is downgraded
	 */
	SKIP_REMOTE_UNRELEASED;
};
