package com.dravanix.client.event;

import java.util.concurrent.CopyOnWriteArrayList;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Synchronous publisher: listeners run on the publishing thread, in registration order. Listeners may
 * register (and then get the event too), unregister or publish while an event is delivered. A failing
 * listener is logged and does not stop the others.
 */
@Log4j2
public class ClientEventPublisherImpl implements IClientEventPublisher {

	private final CopyOnWriteArrayList<IClientEventListener> listeners = new CopyOnWriteArrayList<>();

	@Override
	public void publish(IDefaultClientEvent event) {
		Object[] delivered = listeners.toArray();
		for (Object listener : delivered) {
			deliver((IClientEventListener) listener, event);
		}
		// Listeners registered while this event was delivered get it too (a download's progress panel
		// registers on ClientEventDownloadStarted and enables its cancel button on that same event).
		if (!listeners.isEmpty()) {
			listeners.stream().filter(l -> !ArrayUtils.contains(delivered, l)).forEach(l -> deliver(l, event));
		}
	}

	private static void deliver(IClientEventListener listener, IDefaultClientEvent event) {
		if (accepts(listener, event)) {
			try {
				listener.onEventFired(event);
			} catch (RuntimeException e) {
				log.error("Listener {} failed on event {}", listener.getClass().getName(), event.getClass().getSimpleName(), e);
			}
		}
	}

	/**
	 * A listener takes events of its types and their subtypes. A scope-aware listener takes a
	 * scope-aware event only when the scopes are equal.
	 */
	private static boolean accepts(IClientEventListener listener, IDefaultClientEvent event) {
		if (listener instanceof IScopeAwareClientEventListener scoped && event instanceof AbstractScopeAwareClientEvent scopedEvent
				&& scoped.getScope() != scopedEvent.getScopeId()) {
			return false;
		}
		for (Class<? extends IDefaultClientEvent> type : listener.getEventTypes()) {
			if (type.isInstance(event)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void registerListener(IClientEventListener listener) {
		listeners.addIfAbsent(listener);
	}

	@Override
	public void unregisterListener(IClientEventListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void reset() {
		listeners.clear();
	}
}
