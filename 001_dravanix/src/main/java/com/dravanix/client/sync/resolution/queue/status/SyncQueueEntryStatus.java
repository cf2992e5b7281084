package com.dravanix.client.sync.resolution.queue.status;

/**
 * Top level interface for queue entry statuses
 */
public interface SyncQueueEntryStatus {

}
