package com.dravanix.client.connect.multipart;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.stream.PublishingOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;

import lombok.extern.log4j.Log4j2;

import org.apache.hc.client5.http.entity.mime.FileBody;
import org.apache.hc.core5.http.ContentType;

/**
 * Implementation of {@link FileBody} to allow event publishing of upload status using a
 * {@link PublishingOutputStream}.
 *
 */
@Log4j2
public class PublishingFileBody extends FileBody {

	private final IClientEventPublisher publisher;
	private final String uploadTicketUuid;
	private final int eventScope;

	/**
	 * C'tor to create PublishingFileBody. @param path Path of file to be represented. @param contentType ContentType to
	 * transfer. @param filename filename to send. @param eventScope scope of the published events. @param publisher publisher to
	 * send up event to. @param uploadTicketUuid ticket uuid for publishing.
	 */
	public PublishingFileBody(final Path path, final ContentType contentType, final String filename, final int eventScope, final IClientEventPublisher publisher, final String uploadTicketUuid) {
		// FileBody takes a File, hence the conversion; the path must be on the default file
		// system.
		super(path.toFile(), contentType, filename);

		this.eventScope = eventScope;
		this.publisher = publisher;
		this.uploadTicketUuid = uploadTicketUuid;
	}


	@Override
	public void writeTo(final OutputStream outputStream) throws IOException {

		log.debug("Publishing upload ticket [{}]", uploadTicketUuid);

		// Each call wraps the target stream anew, so every write of this body, including a
		// repeated one, goes through PublishingOutputStream with the same ticket and scope.
		super.writeTo(new PublishingOutputStream(eventScope, outputStream, publisher, uploadTicketUuid));
	}

}
