package com.dravanix.client.event;

/**
 * Receives the published events of the types it names (subtypes included), whatever their scope.
 */
public interface IClientEventListener {

	Class<? extends IDefaultClientEvent>[] getEventTypes();

	void onEventFired(IDefaultClientEvent event);
}
