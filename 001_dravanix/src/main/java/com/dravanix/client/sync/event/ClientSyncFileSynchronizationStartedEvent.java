package com.dravanix.client.sync.event;

import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.sync.resolution.queue.SyncQueueEntry;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Emitted when a sync queue entry started to synchronize.
 */
@AllArgsConstructor
@Getter
public class ClientSyncFileSynchronizationStartedEvent implements IDefaultClientEvent {
   /**
    * Lombok generates the constructor and getter; a null entry is accepted without any check.
    */
   private SyncQueueEntry entry;
}
