package com.dravanix.client.event;

/**
 * Asks the client windows to restore, sent when the main frame is deiconified.
 */
public class ClientWindowRestoreEvent implements IDefaultClientEvent {
}
