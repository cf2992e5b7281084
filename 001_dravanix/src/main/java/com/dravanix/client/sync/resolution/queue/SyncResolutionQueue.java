package com.dravanix.client.sync.resolution.queue;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.sync.event.ClientSyncDialogEntryAddedEvent;

import java.util.LinkedList;
import java.util.List;

/**
 * Queue which is used when resolving sync 
 */
public class SyncResolutionQueue implements ISyncResolutionQueue {

    /**
     * Queued entries 
     */
    private List<SyncQueueEntry> entries;
    
    /**
     * Event publisher 
     */
    private IClientEventPublisher publisher;
    
    
    public SyncResolutionQueue(IClientEventPublisher publisher) {
        this.publisher = publisher;
        this.entries = new LinkedList<>();
    }
    
    @Override
    public synchronized void add(SyncQueueEntry entry) {
        // The size is read before adding, so it equals the new entry's index. The event is
        // published while the lock is held.
        int queuePositionIndex = this.entries.size();
        this.entries.add(entry);
        this.publisher.publish(new ClientSyncDialogEntryAddedEvent(entry, queuePositionIndex));
    }

    @Override
    public synchronized List<SyncQueueEntry> getAll() {
        // This returns the internal list itself, so callers see later additions, and their changes
        // alter the queue. A caller that iterates it while another thread may add holds the queue's lock.
        return this.entries;
    }
    
}
