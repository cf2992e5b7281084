/*
 * Client event with no state; its type is its only payload.
 */
package com.dravanix.client.sync.event;

import com.dravanix.client.event.IDefaultClientEvent;

public class ClientSyncConfirmationFinishedEvent implements IDefaultClientEvent {

}
