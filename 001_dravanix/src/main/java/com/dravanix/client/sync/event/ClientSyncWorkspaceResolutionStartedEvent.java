package com.dravanix.client.sync.event;

import com.dravanix.client.event.IDefaultClientEvent;

/**
 * If the sync is active and the user interaction to resolve an orphaned workspace is required
 * i.e. before the upcoming sync execution this event will be emitted. <br>
 *
 * The user can either cancel, skip or move the workspace.
 */
public class ClientSyncWorkspaceResolutionStartedEvent implements IDefaultClientEvent {

}
