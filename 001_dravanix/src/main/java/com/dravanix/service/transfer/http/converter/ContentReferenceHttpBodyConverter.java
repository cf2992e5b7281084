package com.dravanix.service.transfer.http.converter;

import com.dravanix.client.event.AbstractScopeAwareClientEventListener;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.event.impl.ClientEventUploadBytesSent;
import com.dravanix.client.event.impl.ClientEventUploadPaused;
import com.dravanix.client.event.impl.ClientEventUploadStarted;
import com.dravanix.content.ContentReferenceException;
import com.dravanix.content.ContentReferenceResolver;
import com.dravanix.content.FileContentReference;
import com.dravanix.content.IContentReference;
import com.dravanix.exception.UploadPausedException;
import com.dravanix.io.FileSplitter;
import com.dravanix.util.Assert;
import com.dravanix.util.HeaderUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.apache.commons.fileupload.util.Streams;

/**
 * Reads and writes the binary data of a content reference.<br>
 * <br>
 * <b>Notice:</b> publishing the event {@link ClientEventUploadPaused} to the scope of this converter
 * cancels a running upload; {@link ClientEventUploadStarted} allows uploading again.
 * 
 * 
 */
public class ContentReferenceHttpBodyConverter extends AbstractHttpBodyConverter {

	// The number of iterations before each publishing of the current uploaded number of byte.
	private final static int ITERATIONS_PER_SEND = 10;
	
	// The default size of the internal buffer
	private final static int DEFAULT_BUFFER_SIZE = 1024;
	
	// The buffer factor which is multiplied with the buffer size
	private final static int DEFAULT_BUFFER_FACTOR = 8;
	
	// The resolver
	private ContentReferenceResolver resolver;
	
	// The folder were all new files will be created in
	private Path homeFolder;
	
	// A internal counter necessary to checkup the uploaded data length
	private long updateByteCounter = 0;
	
	// The scope of this converter
	private int eventScope;

	// Indicator if the upload was paused
	private volatile boolean paused;

	
	/**
	 * Creates a new converter to upload and download chunks.
	 * 
	 * @param eventScope the scope of this converter
	 * @param publisher to propagate events to
	 * @param resolver to resolve possible content references of a chunk
	 * @param homeFolder the folder were the downloaded files will be written to
	 */
	public ContentReferenceHttpBodyConverter(int eventScope, IClientEventPublisher publisher, ContentReferenceResolver resolver, Path homeFolder) {
		
		super(publisher);
		
		Assert.notNull(resolver, "Content reference resolver may not be null!");

		this.eventScope = eventScope;
		this.resolver = resolver;
		this.homeFolder = homeFolder;
		
		// Both listeners react only to events of this converter's scope. A pause stays in effect
		// until an upload-started event clears it, so later writes fail at their first chunk too.
		publisher.registerListener(new AbstractScopeAwareClientEventListener(eventScope) {

			@Override
			public Class<? extends IDefaultClientEvent>[] getEventTypes() {

				return new Class[] {
						ClientEventUploadPaused.class
				};
			}
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void onEventFired(IDefaultClientEvent event) {
				
				paused = true;
			}
		});
		
		publisher.registerListener(new AbstractScopeAwareClientEventListener(eventScope) {

			@Override
			public Class<? extends IDefaultClientEvent>[] getEventTypes() {

				return new Class[] {
						ClientEventUploadStarted.class
				};
			}
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void onEventFired(IDefaultClientEvent event) {
				
				paused = false;
			}
		});
	}
	
	/**
	 * Casts without checking, so callers must check supportsClass first or this throws
	 * ClassCastException.
	 */
	@Override
	public long getContentLength(Object object) {
		
		return ((IContentReference) object).getLength();
	}

	@Override
	public String getContentType() {
		
		return "application/octet-stream";
	}
	
	/**
	 * The event carries only this increment. The running total is kept in updateByteCounter for
	 * the length check in write.
	 */
	private void publishBytesUploaded(int bytesUploaded) {
		
		updateByteCounter += bytesUploaded;
		
		ClientEventUploadBytesSent event = new ClientEventUploadBytesSent(eventScope);
		event.setBytesUploaded(bytesUploaded);
		
		getPublisher().publish(event);
	}
	
	@Override
	public Object read(InputStream inputStream) throws HttpBodyConverterException, IOException {
		
		// Build the segment path (generate a random uuid)
		Path segmentPath = homeFolder.resolve(UUID.randomUUID() + FileSplitter.SGMT_FILE_EXT);
		
		
		// Each call stores the body in a new, randomly named ".sgmt" file under homeFolder, so
		// separate reads never share a file.
		try(OutputStream fileStream = Files.newOutputStream(segmentPath)) {
				
			// false leaves closing the file stream to the try-with-resources block.
			Streams.copy(inputStream, fileStream, false);
				
		} catch(IOException e) {
			
			throw new HttpBodyConverterException("Could not write downloaded segment [" + segmentPath + "]!", e);
			
		}
		
		// Build the content reference and return
		return new FileContentReference(segmentPath);
	}
	
	/**
	 * Nothing to clear, because write resets its own byte counter in a finally block.
	 */
	@Override
	public void reset() {}

	@Override
	public boolean supportsClass(Class<?> type) {
		
		return IContentReference.class.isAssignableFrom(type);
	}

	@Override
	public boolean supportsContentType(String contentType) {
		
		return "application/octet-stream".equals(HeaderUtil.getMediaType(contentType));
	}
	
	@Override
	public void write(Object object, OutputStream outputStream) throws IOException {
		
		// Get the length
		IContentReference segmentReference = (IContentReference) object;
		long length = segmentReference.getLength();

		// Loop bytes and publish the progress
		int bytesReadFromFile;
		int iterationCounter = 0;
		int notPublishedBytes = 0;
		
		try(InputStream segmentStream = resolver.resolveReference(segmentReference)) {
			
			// 1024 * 8 = 8192 bytes are read from the segment per iteration.
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE * DEFAULT_BUFFER_FACTOR];

			while (-1 != (bytesReadFromFile = segmentStream.read(buffer))) {
				
				// Checked after each read but before writing, so the chunk just read is never sent
				// once paused.
				if (paused) {
					
					throw new UploadPausedException("Upload was paused from [" + this.getClass().getSimpleName() + "]!");
					
				}

				outputStream.write(buffer, 0, bytesReadFromFile);

				// Only publish every ITERATIONS_PER_SEND iterations
				if (iterationCounter == ITERATIONS_PER_SEND) {

					// The counter runs 0 to 10, so progress is published on every eleventh read,
					// covering up to 11 * 8192 = 90112 bytes.
					publishBytesUploaded(notPublishedBytes + bytesReadFromFile);
					
					iterationCounter = 0;
					notPublishedBytes = 0;
					
				} else {

					iterationCounter++;
					notPublishedBytes += bytesReadFromFile;
				}
			}

			// Flushes the remainder so the published increments add up to every byte written.
			if (notPublishedBytes != 0) {
				
				publishBytesUploaded(notPublishedBytes);
			}
			
			// Checkup the read bytes from the file (should be cover all bytes as the
			// reset condition is -1)
			if (updateByteCounter != length) {
				
				// Compares the bytes actually read with the reference's declared length. The
				// generic catch below wraps this mismatch into an IOException.
				throw new IllegalStateException("Number of written bytes [" + this.updateByteCounter + "] doesn't correspond "
						+ "with the length of the segment [" + length + "]!");
			}
			
		} catch (IOException e) {
			
			throw e;
			
		} catch (ContentReferenceException e) {

			// A reference that cannot be resolved is reported as an illegal argument, not as an
			// IOException.
			throw new IllegalArgumentException("Could not resolve content reference!", e);
			
		} catch (Exception e) {
			
			// Everything else, including the length mismatch above, reaches the caller as an
			// IOException.
			throw new IOException("Could not convert request body!", e);
			
		} finally {
			
			// Always reset the inner counter!
			updateByteCounter = 0;
		}
	}

}
