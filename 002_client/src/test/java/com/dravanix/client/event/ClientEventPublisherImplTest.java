package com.dravanix.client.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravanix.client.event.impl.ClientEventDownloadStarted;
import com.dravanix.testsupport.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A download's progress panel registers its listener on ClientEventDownloadStarted and enables
 * its cancel button on that same event (ParallelProgressHandler), so such a listener must get it too.
 */
class ClientEventPublisherImplTest {

	@Test
	void listenerRegisteredWhileAnEventIsDeliveredGetsItToo() {
		IClientEventPublisher publisher = new ClientEventPublisherImpl();
		List<String> got = new ArrayList<>();
		IClientEventListener panel = StandIn.listener(ClientEventDownloadStarted.class, e -> got.add("panel"));
		publisher.registerListener(StandIn.listener(ClientEventDownloadStarted.class, e -> {
			got.add("handler");
			publisher.registerListener(panel);
		}));

		publisher.publish(new ClientEventDownloadStarted(0, null));
		assertEquals(List.of("handler", "panel"), got);
		publisher.publish(new ClientEventDownloadStarted(0, null));
		assertEquals(List.of("handler", "panel", "handler", "panel"), got);
	}
}
