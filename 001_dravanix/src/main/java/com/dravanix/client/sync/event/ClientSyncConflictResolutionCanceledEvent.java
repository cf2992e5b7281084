package com.dravanix.client.sync.event;

import com.dravanix.client.event.IDefaultClientEvent;

/**
 * If a user cancels the conflict resolution dialog this event is emitted
 */
public class ClientSyncConflictResolutionCanceledEvent implements IDefaultClientEvent {

}
