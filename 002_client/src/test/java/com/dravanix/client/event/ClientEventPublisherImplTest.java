package com.dravanix.client.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravanix.client.event.impl.ClientEventDownloadStarted;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Issue 9: a download's progress panel registers its listener on ClientEventDownloadStarted and enables
 * its cancel button on that same event (ParallelProgressHandler), so such a listener must get it too.
 */
class ClientEventPublisherImplTest {

	@Test
	void listenerRegisteredWhileAnEventIsDeliveredGetsItToo() {
		IClientEventPublisher publisher = new ClientEventPublisherImpl();
		List<String> got = new ArrayList<>();
		IClientEventListener panel = listener(e -> got.add("panel"));
		publisher.registerListener(listener(e -> {
			got.add("handler");
			publisher.registerListener(panel);
		}));

		publisher.publish(new ClientEventDownloadStarted(0, null));
		assertEquals(List.of("handler", "panel"), got);
		publisher.publish(new ClientEventDownloadStarted(0, null));
		assertEquals(List.of("handler", "panel", "handler", "panel"), got);
	}

	private static IClientEventListener listener(java.util.function.Consumer<IDefaultClientEvent> action) {
		return new AbstractClientEventListener() {
			@Override
			@SuppressWarnings("unchecked")
			public Class<? extends IDefaultClientEvent>[] getEventTypes() {
				return new Class[] { ClientEventDownloadStarted.class };
			}

			@Override
			public void onEventFired(IDefaultClientEvent event) {
				action.accept(event);
			}
		};
	}
}
