package com.dravanix.client.sync.event;

import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.sync.resolution.queue.SyncQueueEntry;

/**
 * The synchronization starts by collecting all remote entries and local files and adding them to the
 * internal queue. Each added {@linkplain SyncQueueEntry} will be pushed as an event and is
 * intended to be displayed in either the console output or a gui e.g. conflict resolution dialog.
 */
public class ClientSyncDialogEntryAddedEvent implements IDefaultClientEvent {
   private SyncQueueEntry entry;
   private int            entryIndex;

   /**
    * The index is stored unchecked, so negative or out-of-range values pass through. The entry is
    * kept by reference, not copied, so later changes to it show through this event.
    */
   public ClientSyncDialogEntryAddedEvent(final SyncQueueEntry entry, final int entryIndex) {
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
