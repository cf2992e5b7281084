package com.dravanix.client.event;

/**
 * Asks the client windows to minimize.
 */
public class ClientWindowMinimizeEvent implements IDefaultClientEvent {
}
