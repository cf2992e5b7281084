package com.dravanix.client.sync.resolution.queue;

import java.util.List;

/**
 * Queue which is used when resolving sync
 */
public interface ISyncResolutionQueue {

    /**
     * Add an entry to the queue 
     * 
     * @param entry The entry to add 
     */
    void add(SyncQueueEntry entry);
    
    /**
     * Get all queue entries  
     * 
     * @return List of queue entries
     */
    List<SyncQueueEntry> getAll();
    
}
