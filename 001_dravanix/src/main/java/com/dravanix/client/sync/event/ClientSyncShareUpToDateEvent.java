package com.dravanix.client.sync.event;

import com.dravanix.client.event.IDefaultClientEvent;

/**
 * If a manual sync trigger was required and the whole sync lifecycle was finished without
 * any changes this event is emitted. Mainly used in automatic sync clients to display a info note for the user.
 */
public class ClientSyncShareUpToDateEvent implements IDefaultClientEvent {

}
