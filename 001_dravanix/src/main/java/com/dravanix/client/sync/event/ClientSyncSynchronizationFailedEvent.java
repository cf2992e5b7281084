/*
 * Data-free IDefaultClientEvent; handlers match on the class, nothing else.
 */
package com.dravanix.client.sync.event;

import com.dravanix.client.event.IDefaultClientEvent;

public class ClientSyncSynchronizationFailedEvent implements IDefaultClientEvent {

}
