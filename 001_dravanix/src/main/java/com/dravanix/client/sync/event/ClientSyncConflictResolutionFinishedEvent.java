package com.dravanix.client.sync.event;

import com.dravanix.client.event.IDefaultClientEvent;

/**
 * If a user finishes the conflict resolution dialog this event is emitted
 */
public class ClientSyncConflictResolutionFinishedEvent implements IDefaultClientEvent {

}
