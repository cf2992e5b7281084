package com.dravanix.client.sync.event;

import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.sync.resolution.queue.SyncQueueEntry;

/**
 * If a synchronizable entry was not processed this event is emitted. <br>
 * This could happen if a manual skip or a configured e.g. file size limit was reached.
 */
public class ClientSyncFileSynchronizationSkippedEvent implements IDefaultClientEvent {
   /**
    * Null is accepted. The event carries no reason, so listeners cannot tell a manual skip from a
    * limit skip.
    */
   private SyncQueueEntry entry;

   public ClientSyncFileSynchronizationSkippedEvent(final SyncQueueEntry entry) {
      super();
      this.entry = entry;
   }

   public SyncQueueEntry getEntry() {
      return entry;
   }
}
