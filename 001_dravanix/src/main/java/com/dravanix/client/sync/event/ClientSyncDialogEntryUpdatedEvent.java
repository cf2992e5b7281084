package com.dravanix.client.sync.event;

import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.sync.resolution.queue.SyncQueueEntry;

/**
 * The updated event is treated as a conflict if the internal state is {@linkplain ReconciliationStatus#CONFLICT}
 */
public class ClientSyncDialogEntryUpdatedEvent implements IDefaultClientEvent {
   private SyncQueueEntry entry;
   private int            entryIndex;

   /**
    * Fields are never reassigned after construction, though they are not final. The entry is held
    * by reference, so listeners see its state when they read it.
    */
   public ClientSyncDialogEntryUpdatedEvent(final SyncQueueEntry entry, final int entryIndex) {
      super();
      this.entry = entry;
      this.entryIndex = entryIndex;
   }

   /**
    * @return the entry
    */
   public SyncQueueEntry getEntry() {
      return entry;
   }

   /**
    * @return the entryIndex
    */
   public int getEntryIndex() {
      return entryIndex;
   }
}
