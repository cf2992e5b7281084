/*
 * Counterpart of PublishingInputStream for writes: counts the bytes written and reports them as
 * ClientEventUploadBytesSent events with the event scope and upload ticket uuid, each event
 * holding the bytes since the previous one. Writes publish once the unreported bytes exceed 4096,
 * and close forces a final event for the remainder.
 */
package com.dravanix.stream;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.impl.ClientEventUploadBytesSent;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.output.CountingOutputStream;

public class PublishingOutputStream extends CountingOutputStream {

	/** Number of bytes that must be exceeded before an unforced publication. */
	private static final long PUBLICATION_BYTE_THRESHOLD = 4096L;

	private final IClientEventPublisher publisher;

	private long lastPublishedByteCount;

	private String uploadTicketUuid;

	private int eventScope;

	public PublishingOutputStream(final int eventScope, final OutputStream out, final IClientEventPublisher publisher, final String uploadTicketUuid) {
		super(out);
		this.eventScope = eventScope;
		this.lastPublishedByteCount = 0L;
		this.publisher = publisher;
		this.uploadTicketUuid = uploadTicketUuid;
	}

	@Override
	public void close() throws IOException {
		// Forcing here reports a tail below the threshold before the stream closes.
		publish(true);
		super.close();
	}

	private void publish(final boolean force) {
		if (publisher != null) {
			final long bytesSentSinceLastPublication = getByteCount() - lastPublishedByteCount;
			if (force || bytesSentSinceLastPublication > PUBLICATION_BYTE_THRESHOLD) {
				// Publish if there are bytes available
				if (bytesSentSinceLastPublication > 0) {
					final ClientEventUploadBytesSent event = new ClientEventUploadBytesSent(eventScope);
					event.setBytesUploaded(bytesSentSinceLastPublication);
					event.setUploadTicketUuid(uploadTicketUuid);
					publisher.publish(event);
					lastPublishedByteCount = getByteCount();
				}
			}
		}
	}

	@Override
	protected synchronized void beforeWrite(final int n) {
		// super.beforeWrite adds n to the count first, so an event can already include the bytes
		// of the write about to happen.
		super.beforeWrite(n);
		publish(false);
	}
}
