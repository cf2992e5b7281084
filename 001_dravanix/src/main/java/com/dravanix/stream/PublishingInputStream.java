/*
 * Wraps an input stream, counts the bytes read and reports them as
 * ClientEventDownloadBytesReceived events carrying the event scope and download ticket uuid. Each
 * event holds only the bytes since the previous one, and close forces an event for any remainder,
 * so the events of a closed stream sum to its total. A null publisher sends no events.
 */
package com.dravanix.stream;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.impl.ClientEventDownloadBytesReceived;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.CountingInputStream;

/**
 * Tracks all incoming bytes and reports them to the publisher injected in the constructor.
 *
 */
public class PublishingInputStream extends CountingInputStream {

	/** Number of bytes that must be exceeded before an unforced publication. */
	private static final long PUBLICATION_BYTE_THRESHOLD = 4096L;

	private final IClientEventPublisher publisher;

	private long lastPublishedByteCount;

	private String downloadTicketUuid;

	private int eventScope;

	public PublishingInputStream(final int eventScope, final InputStream inputStream, final IClientEventPublisher publisher, final String downloadTicketUuid) {
		super(inputStream);
		this.lastPublishedByteCount = 0L;
		this.publisher = publisher;
		this.downloadTicketUuid = downloadTicketUuid;
		this.eventScope = eventScope;
	}

	@Override
	public void close() throws IOException {
		publish(true);
		super.close();
	}

	/**
	 * Example: with 5000 bytes counted and none published, the delta of 5000 is above 4096, so one
	 * event of 5000 is sent; a forced call with a delta of 0 sends nothing.
	 */
	private void publish(final boolean force) {
		if (this.publisher != null) {
			final long bytesReceivedSinceLastPublication = getByteCount() - lastPublishedByteCount;
			if (force || bytesReceivedSinceLastPublication > PUBLICATION_BYTE_THRESHOLD) {
				// Publish if there are bytes available
				if (bytesReceivedSinceLastPublication > 0) {
					final ClientEventDownloadBytesReceived event = new ClientEventDownloadBytesReceived(eventScope);
					event.setBytesReceived(bytesReceivedSinceLastPublication);
					event.setDownloadTicketUuid(downloadTicketUuid);
					publisher.publish(event);
					lastPublishedByteCount = getByteCount();
				}
			}
		}
	}

	@Override
	protected void beforeRead(final int n) throws IOException {
		super.beforeRead(n);
		// The count grows after a read completes, so this call covers earlier reads only.
		publish(false);
	}

}
