/*
 * Client event carrying the TreeStatistics passed to its all-arguments constructor, read back
 * through a generated getter.
 */
package com.dravanix.client.sync.event;

import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.sync.stat.TreeStatistics;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ClientSyncConfirmationStartedEvent implements IDefaultClientEvent {
   private TreeStatistics statistics;
}
