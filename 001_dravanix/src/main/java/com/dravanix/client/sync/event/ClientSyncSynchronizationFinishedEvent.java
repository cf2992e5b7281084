/*
 * Client event without payload; only the class identity carries its meaning.
 */
package com.dravanix.client.sync.event;

import com.dravanix.client.event.IDefaultClientEvent;

public class ClientSyncSynchronizationFinishedEvent implements IDefaultClientEvent {

}
