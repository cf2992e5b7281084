package com.dravanix.client.sync.event;

import com.dravanix.client.event.IDefaultClientEvent;

/**
 * If a conflict resolution has to take place this event will be emitted. <br>
 * If the filesystem and server differ in a single resolution then each differing file will be treated as an own
 * conflict resolution.
 * A valid implementation that handles this behavior has to track this event stream and only handle it as a single
 * dialog one opened/close will follow i. e. one dialog is opened and several entries will appear in that dialog.
 */
public class ClientSyncConflictResolutionStartedEvent implements IDefaultClientEvent {

}
