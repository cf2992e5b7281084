package com.dravanix.client.sync.status;

import com.dravanix.client.sync.resolution.queue.SyncQueueEntry;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryIndexedStatus;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryStatus;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryStatusRequiredAction;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntrySynchronizedStatus;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 * Synchronization status util for various helper methods
 * to identify sync status type
 */
@Log4j2
@NoArgsConstructor(access=AccessLevel.PRIVATE)
public class SyncStatusUtil {
	
	/**
	 * Gets the combined status based on all its attributes
	 * @param entry the entry to be checked
	 * @return combined state based on synchronized status, requiredAction and indexedStatus
	 */
	public static SyncQueueEntryStatus extractStatus(SyncQueueEntry entry) {
		// Precedence is synchronized status, then required action, then indexed status. The result
		// is null when none is set.
		SyncQueueEntryStatus entryStatus = null;
		
		if (entry.getSynchronizedStatus() != null || entry.getRequiredAction() != null || entry.getIndexedStatus() != null) {
			
			if (entry.getSynchronizedStatus() != null) {
				// synchronized status:
				entryStatus = entry.getSynchronizedStatus();
			} else if(entry.getRequiredAction() != null) {
				// approved required actions, that are not automatically synchronized still are not synced
				entryStatus = entry.getRequiredAction();
			} else if(entry.getIndexedStatus() != null) {
				// entries left to these entries requiring no action and need no synchronizations are still not synced
				entryStatus = entry.getIndexedStatus();
			} 
		}
		
		log.debug("extracted status {} from {}", entryStatus, entry);
		return entryStatus;
	}
	
	/**
	 * Check if status defines a conflict
	 * @param status the status to be checked
	 * @return <code>true</code> if both sides were created or updated
	 */
	public static boolean isInConflict(SyncQueueEntryStatus status) {
		// Only indexed statuses signal a conflict. An entry whose extracted status is a required
		// action or synchronized status is never reported as one.
		return SyncQueueEntryIndexedStatus.BOTH_CREATED == status || SyncQueueEntryIndexedStatus.BOTH_UPDATED == status;
	}
	
	/**
	 * Check if status defines skipping process
	 * @param status the status to be checked
	 * @return <code>true</code> if the status is one of the skipping states
	 */
	public static boolean isSkipping(SyncQueueEntryStatus status) {
		// Enum constants are singletons, so == is enough. Constants of all three enums are
		// compared, so any result of extractStatus can be passed in.
		return SyncQueueEntryIndexedStatus.REMOTE_INCOMPLETE == status || SyncQueueEntryIndexedStatus.REMOTE_UNRELEASED == status ||
				SyncQueueEntryStatusRequiredAction.SKIP_REMOTE_INCOMPLETE == status || SyncQueueEntryStatusRequiredAction.SKIP_REMOTE_UNRELEASED == status ||
				SyncQueueEntrySynchronizedStatus.SKIPPED_REMOTE_INCOMPLETE == status || SyncQueueEntrySynchronizedStatus.SKIPPED_FILE_NOT_FOUND == status;
	}
}
