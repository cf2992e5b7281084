package com.dravanix.client.sync.event;

import com.dravanix.client.event.IDefaultClientEvent;

/**
 * If a user cancels the workspace resolution dialog this event is emitted
 */
public class ClientSyncWorkspaceResolutionCanceledEvent implements IDefaultClientEvent {

}
