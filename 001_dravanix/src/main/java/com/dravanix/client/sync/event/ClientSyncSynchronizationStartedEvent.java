/*
 * Client event holding an entry count, with Lombok-generated getter, setter, equals, hashCode and
 * toString.
 */
package com.dravanix.client.sync.event;

import com.dravanix.client.event.IDefaultClientEvent;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ClientSyncSynchronizationStartedEvent implements IDefaultClientEvent {
   private int entriesCount;
}
