package com.dravanix.client.sync.event;

import com.dravanix.client.event.IDefaultClientEvent;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * If a server side data room limit is reached then this event is emitted.
 */
@Getter
@AllArgsConstructor
public class ClientSyncDataRoomLimitReachedEvent implements IDefaultClientEvent {
   /**
    * The all-args constructor takes these in declaration order, so reordering the fields silently
    * swaps arguments.
    */
   private int dataRoomLimit;
   private int curSize;
   private int filesToAddSize;
}
