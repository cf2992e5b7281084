/*
 * Stateless event type; its class alone signals what happened to listeners.
 */
package com.dravanix.client.sync.event;

import com.dravanix.client.event.IDefaultClientEvent;

public class ClientSyncFileIndexingStartedEvent implements IDefaultClientEvent {

}
