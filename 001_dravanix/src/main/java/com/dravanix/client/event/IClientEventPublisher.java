package com.dravanix.client.event;

/**
 * The event bus of a client context.
 */
public interface IClientEventPublisher {

	/**
	 * Delivers the event to the matching listeners on the calling thread, in registration order.
	 */
	void publish(IDefaultClientEvent event);

	void registerListener(IClientEventListener listener);

	void unregisterListener(IClientEventListener listener);

	/**
	 * Removes every registered listener.
	 */
	void reset();
}
