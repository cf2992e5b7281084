/*
 * Uploads local files and folders into a server folder over HTTP, tracked by an upload ticket that
 * one process instance can be bound to only once. upload (and uploadAndDeliver, which first
 * creates a delivery share) creates the ticket and registers every file and folder recursively
 * with the share and upload services. It then either pauses or calls resume, which retries
 * resumeTransfer until it succeeds or a pause stops it. resumeTransfer splits each registered file
 * into segment files, batches them in one ContentReferenceCache, posts batches as multipart
 * requests and finally commits the ticket. Pause, cancel and bytes-sent events, plus the cancel
 * task on the thread pool, coordinate with the transfer only through the atomic flags below, which
 * the loops check between steps.
 */
package com.dravanix.service.transfer.http;

import com.dravanix.async.ThreadPool;
import com.dravanix.async.thread.IExceptionHandler;
import com.dravanix.client.IClientContext;
import com.dravanix.client.connect.multipart.PublishingFileBody;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.event.impl.ClientEventDeliveryFinished;
import com.dravanix.client.event.impl.ClientEventUploadAcknowledged;
import com.dravanix.client.event.impl.ClientEventUploadBytesSent;
import com.dravanix.client.event.impl.ClientEventUploadCancel;
import com.dravanix.client.event.impl.ClientEventUploadCancelFinished;
import com.dravanix.client.event.impl.ClientEventUploadFileFinished;
import com.dravanix.client.event.impl.ClientEventUploadFileLoaded;
import com.dravanix.client.event.impl.ClientEventUploadFileRegistered;
import com.dravanix.client.event.impl.ClientEventUploadFileStarted;
import com.dravanix.client.event.impl.ClientEventUploadFinished;
import com.dravanix.client.event.impl.ClientEventUploadPaused;
import com.dravanix.client.event.impl.ClientEventUploadProcessInitiated;
import com.dravanix.client.event.impl.ClientEventUploadResumed;
import com.dravanix.client.event.impl.ClientEventUploadRetried;
import com.dravanix.client.event.impl.ClientEventUploadSegmentFinished;
import com.dravanix.client.event.impl.ClientEventUploadSegmentStarted;
import com.dravanix.client.event.impl.ClientEventUploadStarted;
import com.dravanix.client.event.impl.ClientEventUploadStarting;
import com.dravanix.content.ClientSegmentContentReferenceImpl;
import com.dravanix.content.ContentReferenceCache;
import com.dravanix.content.ContentReferenceException;
import com.dravanix.content.ContentReferenceResolver;
import com.dravanix.content.IClientSegmentContentReference;
import com.dravanix.content.MultiClientSegmentContentReference;
import com.dravanix.content.SimpleContentReferenceResolver;
import com.dravanix.dto.FileNodeDTO;
import com.dravanix.dto.FolderDTO;
import com.dravanix.exception.CryptoRuntimeException;
import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.NoRecipientsForShareAvailableException;
import com.dravanix.exception.ReadShareMembersException;
import com.dravanix.exception.RegistrationException;
import com.dravanix.exception.ShareNameIsReservedException;
import com.dravanix.exception.UploadPausedException;
import com.dravanix.exception.transfer.TransferCacheLockedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.exception.transfer.TransferQuotaExceededException;
import com.dravanix.exception.upload.MultiSegmentUploadFailedException;
import com.dravanix.exception.upload.SegmentUploadFailedException;
import com.dravanix.file.action.IFileAction;
import com.dravanix.file.strategy.DefaultFileExistsStrategy;
import com.dravanix.file.strategy.IFileExistsStrategy;
import com.dravanix.io.FileSplitter;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFolder;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IShare;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.security.IAccessManager;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IShareService;
import com.dravanix.service.IUploadService;
import com.dravanix.service.delivery.IDeliveryComposite;
import com.dravanix.service.encryption.IEncryptionComposite;
import com.dravanix.service.transfer.IUploadProcess;
import com.dravanix.util.Assert;
import com.dravanix.util.FileUtil;
import com.dravanix.util.MultipartUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.HttpMultipartMode;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.RemoteConnectFailureException;

/**
 * The implementation of {@link IUploadProcess} based on HTTP.
 *
 */
@Log4j2
public class HttpUploadProcessImpl extends AbstractHttpTransferProcess implements IHttpUploadProcess {
	/**
	 * Poll interval in milliseconds used by the cancel task while it waits for inProgress to
	 * become false.
	 */
	private static final long WAIT_TIME_MS = 50;
	private static final String TICKET_SET_EXCEPTION = "Upload ticket is already set!";
	/**
	 * Number of attempts flushUploadCache makes for one batch; the fourth pass through its loop
	 * throws instead of sending.
	 */
	private static final int DEFAULT_MAX_UPLOAD_RETRIES = 3;
	/**
	 * resume throws once a connection-type failure happens on a try count above this, so the first
	 * try plus eight retries, nine calls of resumeTransfer at most, are made.
	 */
	private static final int MAX_UPLOAD_RETRIES_AFTER_CONNECTION_PROBLEM = 8;

	/**
	 * Default for max upload retries is {@link #DEFAULT_MAX_UPLOAD_RETRIES}.
	 */
	private int maxUploadRetries = DEFAULT_MAX_UPLOAD_RETRIES;

	/**
	 * Max times to try to transfer the bytes in requests in case of cache is blocked. Reason may be that bytes are  stored on server and are going to be transferred to the server.
	 */
	private static final int MAX_BYTES_IN_TRANSFER_SERVER_REQUESTS = 40;
	/**
	 * Time to wait for next try to transfer the bytes in a new request in case of cache is blocked. Reason may be that  bytes are stored on server and are going to be transferred to the server.
	 */
	private static final int TIMEOUT_BETWEEN_MAX_BYTES_IN_TRANSFER_REQUESTS_MS = 1000;
	/**
	 * Start value of the retry back-off in milliseconds; each connection failure in resume doubles
	 * sleepTimeBeforeRetry (5000, 10000, 20000, ...) and a bytes-sent event for this ticket resets
	 * it to this value.
	 */
	private static final int INITIAL_SLEEP_TIME_BEFORE_RETRY = 5000;
	/**
	 * Delay after which the watcher thread publishes the starting event; if resumeTransfer reaches
	 * its file list sooner, terminate() suppresses the event.
	 */
	private static final int SLEEP_TIME_BEFORE_UPLOAD_STARTING_EVENT_FIRED = 500;
	/**
	 * Passed to every ContentReferenceCache created in resumeTransfer; read once at class load
	 * from a system property with default 1024000, and a non-numeric value makes Long.parseLong
	 * fail the class initialisation.
	 */
	private static final long CONTENT_LENGTH_PER_REQUEST = Long.parseLong(System.getProperty("dravanix.client.content.length.per.request", "1024000"));
	/**
	 * Flag which determines the upload process was paused.
	 */
	private AtomicBoolean pauseUpload = new AtomicBoolean(false);
	/**
	 * True while resume is running a transfer; cleared on failure, on pause inside resumeTransfer
	 * and by fireUploadFinished, and the cancel task waits for it to be false.
	 */
	private AtomicBoolean inProgress = new AtomicBoolean(false);
	/**
	 * When true the cache deletes segment files when it is cleared, and resume deletes the
	 * ticket's temp folder after the last split completed.
	 */
	private boolean deleteSegmentFilesAfterUpload = true;
	/**
	 * Holds only the result of the most recent splitByFile call, so after several files it
	 * reflects the last one, which resume checks before deleting temp files.
	 */
	private AtomicBoolean splitterFinished = new AtomicBoolean(false);
	/**
	 * Created lazily by getTmpFolder under the client's temp upload home, named by the ticket
	 * UUID, and reused for the process lifetime.
	 */
	private File tmpFolder;
	/**
	 * Loaded lazily from uploadTicketUuid by getUploadTicket, and replaced by the server's answer
	 * at the start of every resumeTransfer.
	 */
	private IUploadTicket uploadTicket;

	/**
	 * Set only by fireUploadFinished and cleared by prepareCancel; resume and
	 * switchToInProgressState return early when it is set.
	 */
	private AtomicBoolean finished = new AtomicBoolean(false);
	/**
	 * UUID bound before the ticket object is known; getUploadTicket uses it for the first server
	 * lookup.
	 */
	private String uploadTicketUuid;
	/**
	 * Failure remembered from a transfer attempt; throwSavedException throws it only while the
	 * upload is paused, and resume or a bytes-sent event for this ticket clears it.
	 */
	private Exception lastSuppressedException = null;

	/**
	 * Decides what registerFiles does when a name already exists in the target folder; replaceable
	 * through setFileExistsStrategy.
	 */
	private IFileExistsStrategy fileExistsStrategy = new DefaultFileExistsStrategy();

	/**
	 * Define how long to wait before retrying a timed out http request.
	 * <p>
	 * Doubled after each failed retry and restored to the initial sleep time
	 * when bytes are sent again.
	 */
	private int sleepTimeBeforeRetry = INITIAL_SLEEP_TIME_BEFORE_RETRY;
	/**
	 * Receives remote access failures from the cancel task; without a handler they are thrown on
	 * the pool thread and end that task.
	 */
	private IExceptionHandler exceptionHandler;
    /**
     * Keeps cancel from running twice; resume clears it so a later cancel works again.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
	/**
	 * Recursion depth of registerFiles; registration counts as finished only when a call returns
	 * with the depth back at zero.
	 */
	private AtomicInteger currentRegisterFilesDepth = new AtomicInteger(0);
	/**
	 * Set when registration completes or when a bound ticket has state 7 or higher; resume refuses
	 * to run and pause only sets pauseUpload while it is true.
	 */
	private AtomicBoolean fileRegistrationFinished = new AtomicBoolean(false);
	/**
	 * Remembers a pause requested during registration; upload reads it after registerFiles and
	 * calls pause instead of resume.
	 */
	private AtomicBoolean pauseRequested = new AtomicBoolean(false);

	protected HttpUploadProcessImpl(final IClientContext context) {
		super(context);
	}

	/**
	 * The tag and the current epoch milliseconds go after the whole name, extension included, so
	 * "a.txt" with tag "X" at millisecond 12345 becomes "a.txtX12345".
	 */
	private String addTagAndTimestamp(String fileName, String tag) {
		return fileName + tag + Long.toString(System.currentTimeMillis());
	}

	/**
	 * {@link IUploadProcess#cancel()}
	 */
	@Override
	public void cancel() throws TransferException {
		// Marks the process cancelled, queues the server-side cancel on the thread pool and
		// requests a pause on the calling thread, so the transfer stops at its next pauseUpload
		// check before the task calls the server.
		log.info("Cancel is requested for upload ticket [{}]", uploadTicketUuid);
		if (cancelled.get()) {
			log.warn("The upload process for ticket [{}] was already cancelled!", uploadTicketUuid);
			return;
		}
		cancelled.set(true);

		// The ticket UUID must be known here; the assertion runs after cancelled is set, so a
		// later call returns early even when this one throws.
		final String uploadTicketUuid = getUploadTicketUuid();
		Assert.notNullOrEmpty(uploadTicketUuid,
				"No upload ticket or upload ticket uuid set in this upload process. Because of that the upload cannot be canceled.");

		// The task sleeps in 50 ms steps until inProgress is false, so the server call happens
		// only after the transfer stopped; if the upload finished in the meantime nothing is
		// cancelled and no cancel-finished event is published.
		Runnable runnable = () -> {
			while (isInProgress()) {
				try {
					TimeUnit.MILLISECONDS.sleep(WAIT_TIME_MS);
				} catch (InterruptedException ex) {
					log.error("Thread exception during request for canceling upload for ticket [{}]", this.uploadTicketUuid, ex);
				}
			}

			if (isFinished()) {
				log.warn("Can not cancel upload for ticket [{}], since its already finished", uploadTicketUuid);
				return;
			}

			final IUploadService uploadService = clientContext.getServiceInstance(IUploadService.class);
			String uuid = getUploadTicket().getUuid();

			if (StringUtils.isEmpty(uuid)) {
				throw new IllegalStateException("Can not cancel upload for given ticket, since uuid for given upload ticket is not defined.");
			}

			try {
				uploadService.cancelUpload(uuid);
			} catch (TransferException ex) {
				// can not throw here since there is no awaiting caller. this is thread save request
				log.error("Canceling of upload failed for ticket [{}]", uuid, ex);
			} catch (RemoteConnectFailureException ex) {
				// A connection failure is passed on only when no earlier failure is held;
				// otherwise it is dropped and the cancel-finished event below still fires.
				if (lastSuppressedException == null) {
					if (exceptionHandler == null) {
						throw ex;
					} else {
						exceptionHandler.handleException(ex);
					}
				}
			} catch (RemoteAccessException ex) {
				if (exceptionHandler == null) {
					throw ex;
				}
				exceptionHandler.handleException(ex);
			} catch (IllegalArgumentException ex) {
				log.warn("The upload ticket [{}] was already deleted, thus the cancel had already been done", uuid, ex);
			}

			// Reached after success, a logged transfer failure, a handled or dropped connection
			// failure or a missing ticket; a rethrown remote exception ends the task before this
			// point.
			fireUploadCancelFinished(getUploadTicket());
		};

		ThreadPool.INSTANCE.execute(runnable);
		// pause only sets pauseUpload once registration is finished; during registration it
		// records the request for upload to act on.
		pause();
	}

	/**
	 * Sends any segments still in the cache before asking the server to commit; every failure,
	 * including the IllegalStateException from exhausted flush retries, is wrapped in one
	 * TransferException whose cause resume can inspect.
	 */
	private void commitUpload(String ticketUuid, ContentReferenceCache cache) throws TransferException {
		try {
			log.debug("Starting to upload to ticket [{}] ({})", ticketUuid, cache);
			flushUploadCache(cache);
			clientContext.getServiceInstance(IUploadService.class).commitUpload(ticketUuid);
			log.debug("Committed upload ticket [{}]", ticketUuid);
		} catch (Exception ex) {
			throw new TransferException("Committing upload for ticket [" + ticketUuid + "] failed", ex);
		}
	}

	/**
	 * Called by the FileSplitter for each segment file: the segment becomes a content reference in
	 * the cache shared by all files of the ticket, and the cache is flushed once it reports its
	 * minimum length, so one request can carry segments of several files.
	 */
	private void doUploadSegment(String uploadTicketUuid, String deliverableUuid, Path segmentPath, int index, long segmentLength,
			String hash, ContentReferenceCache cache) throws TransferException, IOException {
		ClientSegmentContentReferenceImpl segmentContentReference =
				new ClientSegmentContentReferenceImpl(segmentPath, hash, segmentLength, index, uploadTicketUuid, deliverableUuid);
		log.debug("Uploading segment: '{}'", segmentContentReference);

		cache.addContentReference(segmentContentReference);
		// Published once per segment as it enters the cache, before any network request for it.
		fireUploadFileLoaded(getUploadTicketUuid(), deliverableUuid);
		if (cache.isMinLengthReached()) {
			log.debug("Cache minimum length is reached: {}", cache);
			flushUploadCache(cache);
		}
	}

	@Override
	public List<IUploadTicket> findPausedUploadTickets() {
		// Paused tickets are filtered by the logged-in user and by this client's identifier, so
		// tickets started on another client are not returned.
		return clientContext.getServiceInstance(IUploadService.class).findPausedShareUploadTicketsByLoggedInUserAndClient(clientContext.getClientIdentifier());
	}

	protected static final int MAX_FILENAME_COUNTER = 100;

	/**
	 * Tries basename(0).ext through basename(99).ext and returns the first name absent from the
	 * folder; "archive.tar.gz" yields "archive.tar(0).gz", a name without extension gets no dot,
	 * and IllegalStateException follows when all 100 exist.
	 */
	protected static String findUniqueFileName(String filename, String folderUuid, IShareService shareService) {
		String extension = FilenameUtils.getExtension(filename);
		if (StringUtils.isNotEmpty(extension)) {
			extension = "." + extension;
		}

		String basename = FilenameUtils.getBaseName(filename);
		for (byte i = 0; i < MAX_FILENAME_COUNTER; i++) {
			final String newFilename = basename + "(" + Integer.toString(i) + ")" + extension;
			if (!shareService.isNodeExists(newFilename, folderUuid)) {
				return newFilename;
			}
		}
		throw new IllegalStateException("Can not find a valid filename for " + filename + " [" + folderUuid + "]");
	}


	private void fireDeliveryFinished(final IUploadTicket ticket) {
		clientContext.getPublisher().publish(new ClientEventDeliveryFinished(getEventScope(), ticket));
	}

	private void fireUploadAcknowledgedEvent(final IUploadTicket uploadTicket) {
		clientContext.getPublisher().publish(new ClientEventUploadAcknowledged(getEventScope(), uploadTicket));
	}

	private void fireUploadCancelFinished(final IUploadTicket ticket) {
		clientContext.getPublisher().publish(new ClientEventUploadCancelFinished(getEventScope(), ticket));
	}

	private void fireUploadFileLoaded(final String uploadTicketUuid, final String deliverableUuid) {
		clientContext.getPublisher().publish(new ClientEventUploadFileLoaded(getEventScope(), uploadTicketUuid, deliverableUuid));
	}

	//NOTE: Use fileNode instead of a file
	private void fireUploadFileStarted(final File file, final IUploadTicket uploadTicket) {
		clientContext.getPublisher().publish(new ClientEventUploadFileStarted(getEventScope(), file.toPath(), uploadTicket));
	}

	/**
	 * Besides publishing, marks the process finished and not in progress, which lets a waiting
	 * cancel task stop and skip the server call.
	 */
	private void fireUploadFinished(final IUploadTicket ticket) {
		clientContext.getPublisher().publish(new ClientEventUploadFinished(ticket));
		finished.set(true);
		inProgress.set(false);
	}

	private void fireUploadPausedEvent(final IUploadTicket uploadTicket) {
		clientContext.getPublisher().publish(new ClientEventUploadPaused(getEventScope(), uploadTicket.getUuid()));
	}

    private void fireUploadResumed(final IUploadTicket uploadTicket, final FileNodeDTO fileNode) {
        // Carries the client file and the ticket's committed byte count rather than the event
        // scope.
        clientContext.getPublisher().publish(new ClientEventUploadResumed(fileNode.getClientFile(), uploadTicket.getBytesCommitted()));
    }

	private void fireUploadRetryEvent(final IUploadTicket uploadTicket, final int seconds) {
		clientContext.getPublisher().publish(new ClientEventUploadRetried(getEventScope(), uploadTicket, seconds));
	}

	private void fireUploadSegmentFinished(final IClientSegmentContentReference clientSegmentContentReference) {
		clientContext.getPublisher().publish(new ClientEventUploadSegmentFinished(clientSegmentContentReference));
	}

	private void fireUploadSegmentStarted(final IClientSegmentContentReference clientSegmentContentReference) {
		clientContext.getPublisher().publish(new ClientEventUploadSegmentStarted(clientSegmentContentReference));
	}

	private void fireUploadStartedEvent(final IUploadTicket uploadTicket) {
		clientContext.getPublisher().publish(new ClientEventUploadStarted(getEventScope(), uploadTicket));
	}

	private void fireUploadStartingEvent(final IUploadTicket uploadTicket) {
		clientContext.getPublisher().publish(new ClientEventUploadStarting(getEventScope(), uploadTicket));
	}

	/**
	 * Sends the cache's batch in one multipart request, retrying up to maxUploadRetries times;
	 * after a segment-level failure only the failed segments are resent, and the cache is cleared
	 * only by a successful request.
	 */
	protected void flushUploadCache(ContentReferenceCache cache) throws TransferException {
		Assert.notNull(cache, "Content reference cache must not be null!");
		log.debug("Flushing upload cache for reference '{}'", cache);
		MultiClientSegmentContentReference multiClientSegmentContentReference = cache.getMultiClientSegmentContentReference();
		// A missing or empty batch sends nothing and leaves the cache as it is.
		if ((multiClientSegmentContentReference == null) || (multiClientSegmentContentReference.getSize() < 1)) {
			log.debug("Skipping flush, since there are no content references available");
		} else {
			// Started events fire once per segment before the first attempt, not again on retries.
			for (IClientSegmentContentReference segmentContentReference : multiClientSegmentContentReference.getSegmentContentReferences()) {
				fireUploadSegmentStarted(segmentContentReference);
			}
			int uploadTry = 0;
			// The cache size decides whether another attempt is needed, since neither failure
			// branch clears it.
			while (cache.getSize() > 0) {
				uploadTry++;
				if (uploadTry > maxUploadRetries) {
					throw new IllegalStateException("Uploading of segments failed. Tried to resend segments " + uploadTry + " time but failed several times.");
				}
				try {
					uploadMultiContentReference(multiClientSegmentContentReference);
					// With deleteReferencesOnClear set, clearing may also remove the segment files
					// that were just sent.
					cache.clear();
					// Finished events fire for the references left in the batch, which after a
					// retry are only the resent segments.
					for (IClientSegmentContentReference segmentContentReference : multiClientSegmentContentReference.getSegmentContentReferences()) {
						log.debug("Finished segment reference '{}'", segmentContentReference);
						fireUploadSegmentFinished(segmentContentReference);
					}
				} catch (MultiSegmentUploadFailedException ex) {
					log.error("Multi segment upload failed due to segment errors", ex);
					// Shrinks the batch to the segments the server reported as failed, so the next
					// attempt resends only those.
					handleSegmentUploadFailure(multiClientSegmentContentReference, ex);
				} catch (IOException e) {
					// A stream failure leaves the batch unchanged, so the next attempt resends all
					// of it.
					log.error("Multi segment upload failed due to finishing streams", e);
				}
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public Class<? extends IDefaultClientEvent>[] getEventTypes() {
		// Only these three event types are handled; onEventFired ignores any whose ticket UUID
		// differs from this process's.
		return new Class[] { ClientEventUploadPaused.class, ClientEventUploadCancel.class, ClientEventUploadBytesSent.class };
	}

	@Override
	public File getTmpFolder() {
		// A ticket must be bound, since the folder is named after its UUID; the mkdirs result is
		// only logged, so a folder that could not be created is still returned.
		if (getUploadTicket() == null) {
			throw new IllegalStateException("Cannot load tmp folder: No upload ticket was set.");
		}
		if (tmpFolder == null) {
			File tmpFolderBase = clientContext.getTmpUploadHome();
			tmpFolder = new File(tmpFolderBase, uploadTicket.getUuid());
			if (!tmpFolder.exists()) {
				boolean mkdirs = tmpFolder.mkdirs();
				log.info("Created Folder: {} with path: {}", mkdirs, tmpFolder.getAbsolutePath());
			}
		}
		return tmpFolder;
	}

	@Override
	public IUploadTicket getUploadTicket() {
		// The first call with only a UUID fetches the ticket from the server and caches it; with
		// neither set it returns null.
		if ((uploadTicket == null) && (uploadTicketUuid != null)) {
			uploadTicket = clientContext.getServiceInstance(IUploadService.class).findUploadTicketByUuid(uploadTicketUuid);
		}
		return uploadTicket;
	}

	@Override
	public void setUploadTicket(IUploadTicket uploadTicket) {
		// Rebinding is allowed for the same UUID only, which upload relies on to store the
		// refreshed ticket after registration; the argument must not be null because its UUID and
		// state are read.
		if ((this.uploadTicket != null) && !this.uploadTicket.getUuid().equals(uploadTicket.getUuid())) {
			throw new IllegalStateException("Cannot set upload ticket: There is already an upload ticket bound to this upload process!");
		}
		this.uploadTicket = uploadTicket;

		final int state = this.uploadTicket.getState();

		// Tickets at state 7 or higher are treated as fully registered, so a paused ticket can be
		// resumed without running registerFiles again.
		if (state >= 7) {
			log.info("File registration for ticket [{}] (state: {}) is finished", uploadTicket.getUuid(), state);
			fileRegistrationFinished.set(true);
		}
	}

	@Override
	public String getUploadTicketUuid() {
		// The bound ticket's UUID wins over the stored UUID string.
		if (uploadTicket != null) {
			return uploadTicket.getUuid();
		} else {
			return uploadTicketUuid;
		}
	}

	@Override
	public void setUploadTicketUuid(final String uploadTicketUuid) {
		// Binding is one-time: any ticket or UUID already present makes this throw.
		if (isUploadTicketOrUuidAlreadySet()) {
			throw new IllegalStateException(TICKET_SET_EXCEPTION);
		}
		this.uploadTicketUuid = uploadTicketUuid;
	}

	/**
	 * Keeps only the segments whose deliverable UUID and index match one of the failure's inner
	 * exceptions. Example: positions 0, 1, 2 with only position 1 failed collects [2, 0], and
	 * removing 2 before 0 keeps earlier positions from shifting, leaving just the failed segment.
	 */
	private void handleSegmentUploadFailure(MultiClientSegmentContentReference multiClientSegmentContentReference,
			MultiSegmentUploadFailedException multiSegmentUploadFailedException) {
		List<IClientSegmentContentReference> segmentContentRefs = multiClientSegmentContentReference.getSegmentContentReferences();
		List<Integer> unuploadedSegmentIndices = new ArrayList<>();
		for (int segmentIndex = 0; segmentIndex < segmentContentRefs.size(); segmentIndex++) {
			IClientSegmentContentReference segment = segmentContentRefs.get(segmentIndex);
			int index = segment.getIndex();
			String deliverableUuid = segment.getDeliverableUuid();
			boolean contained = false;
			for (SegmentUploadFailedException exception : multiSegmentUploadFailedException.getInternalExceptions()) {
				if (exception.getDeliverableUuid().equals(deliverableUuid)) {
					if (exception.getIndex() == index) {
						contained = true;
						break;
					}
				}
			}
			if (!contained) {
				// remove backwards
				unuploadedSegmentIndices.add(0, segmentIndex);
			}
		}
		for (Integer unuploadedSegmentIndex : unuploadedSegmentIndices) {
			multiClientSegmentContentReference.remove(unuploadedSegmentIndex);
		}
	}

	@Override
	public boolean isDeleteSegmentFilesAfterUpload() {
		return deleteSegmentFilesAfterUpload;
	}

	@Override
	public void setDeleteSegmentFilesAfterUpload(final boolean deleteSegmentFilesAfterUpload) {
		this.deleteSegmentFilesAfterUpload = deleteSegmentFilesAfterUpload;
	}

	@Override
	public boolean isFileRegistrationFinished() {
		return fileRegistrationFinished.get();
	}

	@Override
	public boolean isFinished() {
		return finished.get();
	}

	@Override
	public boolean isInProgress() {
		return inProgress.get();
	}

	/**
	 * Reports only whether the last file's split completed, not every file's.
	 */
	private boolean isLastUploadFinished() {
		return splitterFinished.get();
	}


	/**
	 * File-not-found, illegal-argument and null-pointer failures, directly or as the immediate
	 * cause, count as non-network; resume cancels on these instead of retrying, which covers the
	 * NullPointerException resumeTransfer throws for a node that cannot be loaded.
	 */
	private boolean isNoNetworkException(Exception ex) {
		return (ex instanceof FileNotFoundException) || (ex.getCause() instanceof FileNotFoundException)
				|| (ex instanceof IllegalArgumentException) || (ex.getCause() instanceof IllegalArgumentException) ||
				(ex instanceof NullPointerException) || (ex.getCause() instanceof NullPointerException);
	}

	private boolean isUploadTicketOrUuidAlreadySet() {
		if (uploadTicket != null) {
			return true;
		}

		return uploadTicketUuid != null;
	}

	@Override
	public void onEventFired(final IDefaultClientEvent anEvent) {
		// A pause event for this ticket only sets the flag; the transfer sees it before the next
		// file in resumeTransfer and in resume's retry loop.
		if (anEvent instanceof ClientEventUploadPaused) {
			ClientEventUploadPaused pausedEvent = (ClientEventUploadPaused) anEvent;
			String uploadTicketUuid = pausedEvent.getUploadTicketUuid();
			log.debug("{} triggered for current ticket [{}]", ClientEventUploadPaused.class.getSimpleName(), uploadTicketUuid);

			if (StringUtils.equals(uploadTicketUuid, getUploadTicketUuid())) {
				log.info("Pausing upload [{}]", uploadTicketUuid);
				pauseUpload.set(true);
			}
		} else if (anEvent instanceof ClientEventUploadCancel) {
			ClientEventUploadCancel cancelEvent = (ClientEventUploadCancel) anEvent;
			String uploadTicketUuid = cancelEvent.getUploadTicketUuid();
			log.debug("{} triggered for current ticket [{}]", anEvent.getClass().getSimpleName(), uploadTicketUuid);

			if (StringUtils.equals(uploadTicketUuid, getUploadTicketUuid())) {
				try {
					log.info("Canceling upload [{}]", uploadTicketUuid);
					// cancel runs on the publishing thread; a TransferException from it is
					// rethrown unchecked to the publisher.
					cancel();
				} catch (TransferException e) {
					throw new IllegalStateException("Unable to set state to canceled", e);
				}
			}
		} else if (anEvent instanceof ClientEventUploadBytesSent) {
			ClientEventUploadBytesSent bytesSentEvent = (ClientEventUploadBytesSent) anEvent;
			String uploadTicketUuid = bytesSentEvent.getUploadTicketUuid();
			log.debug("{} triggered for current ticket [{}]", ClientEventUploadBytesSent.class.getSimpleName(), uploadTicketUuid);

			if (StringUtils.equals(uploadTicketUuid, getUploadTicketUuid())) {
				// Bytes being sent shows the connection works again, so the back-off restarts at
				// 5000 ms and the held failure is dropped and will not be reported.
				sleepTimeBeforeRetry = INITIAL_SLEEP_TIME_BEFORE_RETRY;

				lastSuppressedException = null; // we do not longer need the last suppressed exception, for notification.

				log.debug("Transfer for [{}] was resumed; resetting the sleep delay for upload retry to {} ms"
						+ "and the last exception for notification", uploadTicketUuid, sleepTimeBeforeRetry);
			}
		}
	}

	/**
	 * {@link IUploadProcess#pause}
	 */
	@Override
	public void pause() {
		// Once registration is finished the flag is set, a paused event is published for the
		// ticket and any earlier pending request is cleared.
		if (fileRegistrationFinished.get()) {
			log.info("Pause is requested for upload. File registration is already finished.");
			this.pauseUpload.set(true);

			fireUploadPausedEvent(getUploadTicket());
			pauseRequested.set(false);
		} else {
			log.info("Pause is requested for upload. File registration is not finished  yet.");
			this.pauseRequested.set(true);
			// wait for automatically pause after completing the file registration is finished
		}
	}

	@Override
	public void prepareCancel() {
		// Clears inProgress and finished so a cancel task waiting on isInProgress proceeds and
		// does not take the upload as finished.
		log.debug("Preparing cancel");
		inProgress.set(false);
		finished.set(false);
	}

	/**
	 * Recursively registers the given entries under baseFolder: folders become folder nodes added
	 * to the ticket and are descended into, files become file nodes added to the ticket with a
	 * progress event. Returns false for a null array or when the exists strategy chooses cancel,
	 * true otherwise.
	 */
	private boolean registerFiles(String uploadTicketUuid, IFolder baseFolder, File[] files, final int securityLevel) throws TransferException, RegistrationException {
		if (files == null) {
			return false;
		}
		currentRegisterFilesDepth.getAndIncrement();
		log.debug("Registering #{} files or upload ticket [{}]", files.length, uploadTicketUuid);

		IShareService shareService = clientContext.getServiceInstance(IShareService.class);
		IUploadService uploadService = clientContext.getServiceInstance(IUploadService.class);

		// Only plain files at this level are counted, so total and running count restart per
		// folder; for [a.txt, dir] the total is 1 and dir's files are counted by the nested call.
		long numFiles = Arrays.stream(files).filter(File::isFile).count();
		long currentCount = 0;
		OUTER_FOR:
		for (File file : files) {
			Assert.notNull(baseFolder, "Node must be defined in order to register");

			if (file == null) {
				log.warn("File is not defined, so it can not be registered");
			} else {
				String filename = file.getName();
				String fileNameAllowedToRegister = FileUtil.findFilenameAllowed(filename);
				// A conflict is found if either the raw name or its allowed form already exists in
				// the folder.
				boolean nodeExistsAlready = shareService.isNodeExists(filename, baseFolder.getUuid()) || shareService.isNodeExists(fileNameAllowedToRegister, baseFolder.getUuid());
				log.info("Registering {} for upload. Exists already: {}", filename, nodeExistsAlready);

				if (nodeExistsAlready) {
					String filePath = file.getAbsolutePath();
					IFileAction fileAction = fileExistsStrategy.getActionForFile(filePath, filename);
					// action types: 1 = skip, 0 = overwrite, 3 = keep both, 4 = cancel
					if (fileAction.getType() == 1) {
						continue OUTER_FOR;
					}
					if (fileAction.getType() == 0) {
						// Overwrite registers under a temporary tagged name, so "a.txt" becomes
						// "a.txt__TMP_OV3WR1__" followed by the current milliseconds.
						fileNameAllowedToRegister = addTagAndTimestamp(fileNameAllowedToRegister, "__TMP_OV3WR1__");
						log.debug("Action type is {}. New filename is: '{}'", 0, fileNameAllowedToRegister);
					} else if (fileAction.getType() == 3) {
						// Keep both picks the first free "name(n).ext" variant of the allowed
						// name.
						fileNameAllowedToRegister = findUniqueFileName(fileNameAllowedToRegister, baseFolder.getUuid(), shareService);
						log.debug("Action type is {}. New filename is: '{}'", 3, fileNameAllowedToRegister);
					} else if (fileAction.getType() == 4) {
						// At the top level the false return makes upload publish a cancel event
						// and return null; cancel needs the ticket UUID, which upload has bound
						// before registering.
						cancel();
						return false;
					} else {
						// Any action type other than the four handled ones aborts registration
						// with an exception.
						throw new IllegalArgumentException("Only \"Cancel\", \"Overwrite\" and \"Keep both\" options are supported by this upload process.");
					}
				}

				if (file.isDirectory()) {
					log.debug("File '{}' is a directory", file.getAbsolutePath());
					File[] subFiles = file.listFiles();
					FolderDTO folderNode = new FolderDTO(fileNameAllowedToRegister, file.getAbsolutePath());
					IFolder persistedFolderNode = (IFolder)shareService.insertNode(folderNode, baseFolder);
					uploadService.addFolderToUploadTicket(uploadTicketUuid, persistedFolderNode.getUuid());
					// The nested call raises the depth, so registration is not marked finished
					// until this outer call also returns.
					registerFiles(uploadTicketUuid, persistedFolderNode, subFiles, securityLevel);
				} else {
					FileNodeDTO fileNode = new FileNodeDTO(file, fileNameAllowedToRegister);

					FileNodeDTO persistedFileNode = (FileNodeDTO)shareService.insertNode(fileNode, baseFolder);
					// Security level 20 or more, the level this class treats as encrypted, grants
					// the logged-in user access to the new node before it joins the ticket.
					if (securityLevel >= 20) {
						log.debug("Granting access for encrypted files");
						final IAccessManager accessManager = clientContext.getAccessManager();
						accessManager.grantLoggedInUserAccess(persistedFileNode);
					}

					uploadService.addFileToUploadTicket(uploadTicketUuid, persistedFileNode);
					// The pre-incremented count gives a 1-based position, e.g. 1 of 3 for the
					// first file.
					clientContext.getPublisher().publish(new ClientEventUploadFileRegistered(getEventScope(), uploadTicketUuid, persistedFileNode, ++currentCount, numFiles));
				}
			}
		}

		// Only the outermost call brings the depth back to zero and marks registration finished.
		currentRegisterFilesDepth.getAndDecrement();

		if (currentRegisterFilesDepth.get() == 0) {
			log.info("File registration of #{} for ticket [{}] is finished", currentCount, uploadTicketUuid);
			fileRegistrationFinished.set(true);
		}

		return true;
	}

	/**
	 * {@link IUploadProcess#resume()}
	 */
	@Override
	public void resume() throws TransferException {
		// Retries resumeTransfer until it succeeds or a pause stops it, then removes temp segment
		// files, marks the upload finished and, for a sender whose target share is a delivery
		// share, triggers the delivery.
		log.info("Resume of download is requested");

		// Clearing the held failure and the cancelled flag lets a previously paused or cancelled
		// process resume.
		lastSuppressedException = null;
		cancelled.set(false);
		if (!fileRegistrationFinished.get()) {
			throw new TransferException("Resume on transferring upload ticket with UUID '" + getUploadTicket().getUuid()
					+ "' failed: File registration on upload ticket is not finished yet!");
		}
		// Resuming a finished upload is a no-op, checked after the registration check, so an
		// unregistered ticket still throws.
		if (finished.get()) {
			log.debug("Already finished. Stop resuming.");
			return;
		}
		if (!isUploadTicketOrUuidAlreadySet()) {
			throw new IllegalStateException("Cannot resume upload: No upload ticket set on process.");
		}
		// Clears pauseUpload and sets inProgress unless already finished; this must happen before
		// the loop, which exits as soon as pauseUpload is set.
		switchToInProgressState();

		boolean uploadFinished = false;
		int tries = 0;

		// The loop ends on success or when pauseUpload is set, whether by a pause event, by cancel
		// through pause, or inside resumeTransfer.
		while (!uploadFinished && !pauseUpload.get()) {
			tries++;
			try {
				resumeTransfer();
				uploadFinished = true;
			} catch (UploadPausedException ex) {
				throwSavedException();
				throw ex;
			} catch (TransferQuotaExceededException ex) {
				lastSuppressedException = ex;
				cancel();
				throwSavedException();
			} catch (Exception ex) {
				if (ex instanceof TransferException && (ex.getCause() instanceof UploadPausedException)) {
					log.debug("Transfer exception is having root cause UploadPausedException", ex);
					throwSavedException();
					throw (TransferException)ex;
				}
				// Non-network failures are not retried: they are held, the upload is cancelled,
				// and with pauseUpload now set throwSavedException throws them wrapped.
				if (isNoNetworkException(ex)) {
					log.debug("Issue occurred, but its not a network exception");
					lastSuppressedException = ex;
					cancel();
					throwSavedException();
				} else {
					// Connection failures wait and retry; a failure on try 9 throws. With 5000 ms
					// the wait runs in one-second steps, publishing retry events with 5, 4, 3, 2,
					// 1 and then 0 seconds before the delay doubles to 10000.
					log.warn("there is a connection problem: {}. so trying to resume the transfer", ex.getMessage());
					if (tries > MAX_UPLOAD_RETRIES_AFTER_CONNECTION_PROBLEM) {
						throw new TransferException("Retry attempts exceeded maximum number of retries (" + MAX_UPLOAD_RETRIES_AFTER_CONNECTION_PROBLEM + ")", ex);
					}
					lastSuppressedException = ex;
					log.warn("Exception suppressed during upload: ", ex);
					boolean continueDownload = true;
					int sleptSoFar = 0;
					long sleepDuration = 1000;

					int sleepTime = sleepTimeBeforeRetry;
					while ((sleptSoFar < sleepTimeBeforeRetry) && continueDownload && !pauseUpload.get()) {
						fireUploadRetryEvent(uploadTicket, (sleepTime / 1000));
						try {
							log.debug("Sleeping for {} ms before resuming upload", sleepDuration);
							TimeUnit.MILLISECONDS.sleep(sleepDuration);
						} catch (InterruptedException sleepEx) {
							// An interrupted step is not counted, so the wait lasts one more step.
							continue;
						}
						sleptSoFar += sleepDuration;
						sleepTime = sleepTimeBeforeRetry - sleptSoFar;
					}

					// Skipped when a pause arrived during the wait, so neither the final event nor
					// the doubling happens.
					if (!uploadFinished && !pauseUpload.get()) {
						fireUploadRetryEvent(uploadTicket, (sleepTime / 1000));
						sleepTimeBeforeRetry *= 2;
					}
				}
			}
		} // retry loop

		// Throws the held failure only if the loop ended because of a pause.
		throwSavedException();

		if (isLastUploadFinished() && deleteSegmentFilesAfterUpload) {
			File tmpFolder = getTmpFolder();
			// Walking in reverse path order deletes each file before its parent folder, which
			// File.delete needs because it cannot remove a non-empty directory.
			try (Stream<java.nio.file.Path> walk = Files.walk(tmpFolder.toPath())) {
				walk.sorted(Comparator.reverseOrder())
				.map(java.nio.file.Path::toFile)
				.forEach(File::delete);
			} catch (IOException e) {
				log.error("Can not delete tmp folder {}", tmpFolder, e);
			}
		}

		// Sets finished and clears inProgress before the delivery step, so a delivery failure
		// below does not undo the finished state.
		fireUploadFinished(uploadTicket);

		IUser user = (IUser)clientContext.getUser();

		if (user.isMemberOfRole("ROLE_SENDER")) {
			IShareService shareService = clientContext.getServiceInstance(IShareService.class);
			IDeliveryService deliveryService = clientContext.getServiceInstance(IDeliveryService.class);

			// yes Sender  - check if delivery is to be attached afterwards
			IShare share = shareService.findShareByFolder(uploadTicket.getTargetFolderUuid());
			// The share found for the target folder is looked up as a delivery share; a non-null
			// result marks this upload as feeding a delivery.
			IDeliveryShare deliveryShare = deliveryService.findDeliveryShareByUuid(share.getUuid());
			boolean deliveryUpload = (deliveryShare != null);

			// after upload is done, trigger delivery (same share, but change the status and so on)
			if (deliveryUpload) {
				// it is a delivery upload
				log.info("Delivery upload identified for share [{}]", deliveryShare.getUuid());
				try {
					deliveryService.deliver(deliveryShare.getUuid(), false);
				} catch (Exception e) {
					throw new TransferException("Failed to deliver share [" + share.getUuid() + "]", e);
				}
				// Security level 30 or more also grants access to the share's deliveries through
				// the encryption composite.
				if (uploadTicket.getSecurityLevel() >= 30) {
					clientContext.getServiceInstance(IEncryptionComposite.class).grantAccessToDeliveriesOfShare(share.getUuid());
				}
				fireDeliveryFinished(uploadTicket);
			}
		}
	}

	/**
	 * One transfer attempt: tells the server to resume, collects share members for encrypted
	 * tickets, uploads every file node through one shared cache, grants access per file, adds key
	 * descriptors where a member's key differs from the server's lock, and commits. Any failure
	 * clears inProgress and goes to resume's retry loop.
	 */
	private void resumeTransfer() throws Exception {
		try {
			// The watcher publishes the starting event only if the steps before terminate() take
			// longer than 500 ms.
			UploadStartWatchingThread uploadStartNotifyThread = new UploadStartWatchingThread(this);
			uploadStartNotifyThread.start();
			IUploadService uploadService = clientContext.getServiceInstance(IUploadService.class);
			// The server's answer replaces the bound ticket; its state and file list drive the
			// loop below.
			uploadTicket = uploadService.resumeUpload(getUploadTicket().getUuid());
			boolean isEncrypted = uploadTicket.getSecurityLevel() >= 20;

			IAccessManager accessManager = null;
			IShareService shareService = clientContext.getServiceInstance(IShareService.class);
			List<IRecipient> shareMembers = new ArrayList<>();
			if (isEncrypted) {
				accessManager = clientContext.getAccessManager();
				String shareUuid = shareService.findShareByFolder(uploadTicket.getTargetFolderUuid()).getUuid();
				try {
					shareMembers = new ArrayList<>(shareService.findShareMembersByShare(shareUuid));
					log.debug("Found #{} share members to grant access for share [{}]", shareMembers.size(), shareUuid);
				} catch (ReadShareMembersException e) {
					throw new TransferException("Unable to find share members! Granting access is not possible.", e);
				}
			}

			List<String> fileUuids = uploadTicket.getFileUuids();
			uploadStartNotifyThread.terminate();
			fireUploadStartedEvent(uploadTicket);
			// One cache serves all files, so a request may mix segments of several files and
			// commitUpload sends whatever is left.
			ContentReferenceCache contentReferenceCache = new ContentReferenceCache(CONTENT_LENGTH_PER_REQUEST);
			contentReferenceCache.setDeleteReferencesOnClear(deleteSegmentFilesAfterUpload);
			log.debug("Created content reference cache: {}", contentReferenceCache);
			for (String fileUuid : fileUuids) {
				// Pause is checked once before each file, so a pause requested mid-file takes
				// effect at the next file or at resume's loop.
				if (pauseUpload.get()) {
					inProgress.set(false);
					throw new UploadPausedException("Can not resume upload since it was paused before.");
				}

				FileNodeDTO fileNode = null;
				if (fileUuid != null) {
					fileNode = (FileNodeDTO) shareService.loadNode(fileUuid);
				}
				// An unloadable node sets pauseUpload and throws a NullPointerException, which
				// resume classifies as non-network and answers with a cancel.
				if (fileNode == null) {
					pauseUpload.set(true);
					inProgress.set(false);
					throw new NullPointerException("File ["+ fileUuid + "] " +
												 "could not be loaded from loaded from share service " +
												 " Possible network issue or file is not available on server side");
				}

				// For a ticket at state 10, nodes at state 3 or higher are skipped and nodes at
				// state 1 or 2 publish a resumed event before their upload continues.
				if (uploadTicket.getState() == 10) {
					if (fileNode.getState() >= 3) {
						log.debug("Delivery already processed.");
						continue;
					}
					if (fileNode.getState() >= 1) {
						fireUploadResumed(uploadTicket, fileNode);
					}
				}

				Key accessKey = null;
				if (isEncrypted) {
					// The file's cached access key is looked up with the client's private key and
					// later drives the splitter for this file.
					accessKey = accessManager.findCachedAccessKey(fileNode, clientContext.getPEMFormattedPrivateKey());
				}
				log.info("Uploading node '{}' using ticket [{}]", fileNode.getName(), uploadTicket.getUuid());
				uploadFileNode(uploadTicket, fileNode, accessKey, contentReferenceCache);
				// After each file the node is saved and access is granted to all share members
				// found at the start.
				if (isEncrypted) {
					Collection<IRecipient> recipients = new ArrayList<>(shareMembers);
					shareService.saveNode(fileNode);
					accessManager.grantAccess(fileNode, recipients, clientContext.getPEMFormattedPrivateKey());
					log.info("Granted access to file '{}' for #{} recipients", fileNode, recipients.size());
				}
			}

			// Members with a public key that differs from the lock the server returns get an
			// additional grant covering every file of the ticket, with the nodes loaded again from
			// the share service.
			if (isEncrypted) { // Additional keys for mapped user upload
				for (IRecipient shareMember : new ArrayList<>(shareMembers)) {
					String publicKeyLock = uploadService.getPublicKeyLockForRecipient(shareMember.getUuid());
					// check if an additional key-descriptor must be created
					if ((shareMember.getPublicKey() != null) && !shareMember.getPublicKey().equals(publicKeyLock) ) {
						// should be unwrapped and wrapped again for recipient with new key
						List allUnlockedFileNodes = fileUuids.stream()
								.map(uuid -> (FileNodeDTO)(shareService.loadNode(uuid)))
								.collect(Collectors.toCollection(()->new ArrayList<>(fileUuids.size())));
						accessManager.grantAdditionalAccess(allUnlockedFileNodes, shareMember,
								clientContext.getPEMFormattedPrivateKey(), publicKeyLock);
						log.info("Created additional descriptor for recipient {}", shareMember.getName());
					}
				}
			}
			// Commit comes last so segments still batched in the cache are sent before the server
			// finalises the ticket.
			commitUpload(uploadTicket.getUuid(), contentReferenceCache);
		} catch (Exception t) {
			inProgress.set(false);
			throw t;
		}
	}

	@Override
	public void setExceptionHandler(final IExceptionHandler paramExceptionHandler) {
		exceptionHandler = paramExceptionHandler;
	}

	@Override
	public void setFileExistsStrategy(IFileExistsStrategy strategy) {
		fileExistsStrategy = strategy;
	}

	/**
	 * A finished process stays finished; otherwise pause is cleared and the process is marked in
	 * progress, which cancel's waiting task watches.
	 */
	private void switchToInProgressState() {
		if (finished.get()) {
			log.info("Can not switch to in progress state since upload is already finished.");
			return;
		}
		pauseUpload.set(false);
		inProgress.set(true);
	}

	/**
	 * While paused, the held failure is thrown wrapped and forgotten; otherwise it is kept for a
	 * later check.
	 */
	private void throwSavedException() throws TransferException {
		if (lastSuppressedException != null) {
			log.debug("Handling last suppressed exception {}", lastSuppressedException.getMessage());
			if (pauseUpload.get()) {
				Exception e = lastSuppressedException;
				lastSuppressedException = null;
				throw new TransferException("Saved exception is:", e);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IUploadTicket upload(final String nodeUuid, final File[] files, final int securityLevel) throws TransferException, RegistrationException {
		// Creates a ticket for the target node, binds it, registers the files, reloads the ticket
		// to pick up its new state, then pauses or resumes; files must not be null because its
		// length is read before registration.
		clientContext.getPublisher().publish(new ClientEventUploadProcessInitiated(getEventScope()));
		if (isUploadTicketOrUuidAlreadySet()) {
			throw new IllegalStateException(TICKET_SET_EXCEPTION);
		}

		IUploadTicket theUploadTicket;
		IUploadService uploadService = clientContext.getServiceInstance(IUploadService.class);

		try {
			theUploadTicket = uploadService.createUploadTicket(nodeUuid, securityLevel, clientContext.getClientIdentifier());
			// The new ticket's state may already mark registration finished when it is 7 or
			// higher.
			setUploadTicket(theUploadTicket);
		} catch (Exception ex) {
			throw new TransferException("Failed to create upload ticket.", ex);
		}
		fireUploadAcknowledgedEvent(theUploadTicket);

		IShareService shareService = clientContext.getServiceInstance(IShareService.class);
		log.info("Uploading files #{} to node [{}]", files.length, nodeUuid);

		IFolder rootFolder;
		try {
			rootFolder = shareService.findFolderByUuid(nodeUuid);
		} catch (Exception ex) {
			throw new TransferException("Failed to find folder for node uuid [" + nodeUuid + "]", ex);
		}

		boolean canContiniue = registerFiles(theUploadTicket.getUuid(), rootFolder, files, theUploadTicket.getSecurityLevel());

		// load modified upload ticket (new state and so on)
		String uploadTicketUuid = theUploadTicket.getUuid();
		try {
			theUploadTicket = uploadService.findUploadTicketByUuid(uploadTicketUuid);
		} catch (Exception ex) {
			throw new TransferException("Failed to update upload ticket [" + uploadTicketUuid + "]", ex);
		}

		if (canContiniue) {
			// Rebinding with the reloaded ticket is allowed because the UUID is unchanged, and its
			// state may also mark registration finished.
			setUploadTicket(theUploadTicket);
			// A pause requested during registration turns into a real pause now, so resume is not
			// entered.
			if (pauseRequested.get()) {
				pause();
			} else {
				resume();
			}

			// The ticket is fetched again so the caller gets the server's state after the pause or
			// transfer.
			return uploadService.findUploadTicketByUuid(theUploadTicket.getUuid());
		} else {
			log.info("Upload for ticket [{}] was not successful", uploadTicketUuid);
			// The cancel event carries no ticket UUID.
			clientContext.getPublisher().publish(new ClientEventUploadCancel(getEventScope(), null));
			return null;
		}
	}

	@Override
	public IUploadTicket uploadAndDeliver(final File[] files, final int securityLevel, final String deliveryName, final String deliveryMessage,
			final List<String> recipients, final long expiry)
					throws TransferException, InviteUserToShareException, RegistrationException, NoRecipientsForShareAvailableException, ShareNameIsReservedException {
		// Creates a delivery share, registers deliveries for the recipients on it and uploads into
		// it by passing the share UUID as the target node; resume later finds the delivery share
		// and delivers.
		if (isUploadTicketOrUuidAlreadySet()) {
			throw new IllegalStateException(TICKET_SET_EXCEPTION);
		}

		IShareService shareService = clientContext.getServiceInstance(IShareService.class);
		IShare share = shareService.createAndSaveDeliveryShareFromUploadClient(securityLevel, expiry);
		IDeliveryComposite deliveryComposite = clientContext.getServiceInstance(IDeliveryComposite.class);
		deliveryComposite.registerDeliveries(securityLevel, deliveryName, deliveryMessage, recipients, share.getUuid());

		return upload(share.getUuid(), files, securityLevel);
	}

	/**
	 * Uploads one file node from its client path, starting after the bytes the server already has;
	 * nothing is sent when those already cover the whole file.
	 */
	private void uploadFileNode(IUploadTicket uploadTicket, final FileNodeDTO fileNode, final Key accessKey,
			ContentReferenceCache contentReferenceCache) throws TransferException, IOException {
		Assert.notNull(uploadTicket, "Upload ticket may not be null or empty!");
		Assert.notNull(fileNode, "File deliverable may not be null!");
		Assert.notNull(fileNode.getUuid(), "File deliverable is not registered!");

		boolean isEncrypted = uploadTicket.getSecurityLevel() >= 20;
		// An encrypted ticket needs an access key; a null key stops the upload before any file
		// access.
		if ((accessKey == null) && isEncrypted) {
			throw new CryptoRuntimeException("Trying to upload encrypted so access key must not be null!");
		}

		String uploadTicketUuid = uploadTicket.getUuid();
		Path file = Paths.get(fileNode.getClientPath());
		// check if file exists and its filesize matches the registered content length

		boolean fileExists = file.toFile().exists();
		if (!fileExists) {
			throw new FileNotFoundException("Can not find file to upload: " + file);
		}

		// The file on disk must have exactly the registered length, since the resume offset is
		// measured against it.
		if (Files.size(file) != fileNode.getContentLength()) {
			throw new TransferException("Cannot upload file \"" + fileNode.getName()
					+ "\". File size changed since it was registered at server side.");
		}

		fireUploadFileStarted(file.toFile(), getUploadTicket());

		String deliverableUuid = fileNode.getUuid();
		long bytesAlreadySent = fileNode.getBytesCommitted();
		long fileSize = fileNode.getContentLength();
		log.info("Uploading file node '{}' [{}] (size: {} bytes). Skipping '{}' bytes", fileNode.getName(), deliverableUuid, fileSize, bytesAlreadySent);

		IUploadService uploadService = clientContext.getServiceInstance(IUploadService.class);
		boolean serverCacheNotEmptyOrSegmentsUploadedAndNotCommitted = true;
		int counter = 0;

		// check if there are bytes in server-side cache, not committed yet.
		while (serverCacheNotEmptyOrSegmentsUploadedAndNotCommitted) {
			try {
				counter++;
				long bytesInTransfer = uploadService.getBytesInTransfer(uploadTicketUuid, deliverableUuid);
				// Resume offset is committed bytes plus bytes in the server cache; 4,000,000
				// committed and 1,000,000 in transfer start the split at 5,000,000.
				bytesAlreadySent += bytesInTransfer;
				serverCacheNotEmptyOrSegmentsUploadedAndNotCommitted = false;
				log.debug("Successfully transferred {} bytes for ticket [{}]'", bytesInTransfer, uploadTicketUuid);
			} catch (TransferCacheLockedException e) {
				log.info("Transfer cache locked. Trying again {}/{}", counter, MAX_BYTES_IN_TRANSFER_SERVER_REQUESTS);
				if (counter >= MAX_BYTES_IN_TRANSFER_SERVER_REQUESTS) {
					log.error("Request count exceeded {}/{}", counter, MAX_BYTES_IN_TRANSFER_SERVER_REQUESTS);
					throw e;
				}
				try {
					log.debug("Waiting {} ms", TIMEOUT_BETWEEN_MAX_BYTES_IN_TRANSFER_REQUESTS_MS);
					TimeUnit.MILLISECONDS.sleep(TIMEOUT_BETWEEN_MAX_BYTES_IN_TRANSFER_REQUESTS_MS);
				} catch (InterruptedException e1) {
					throw new TransferException("Problem in running thread", e1);
				}
			}
		}

		// Segment files go into a subfolder of the ticket's temp folder named by the file node
		// UUID.
		Path segmentTmpFolder = getTmpFolder().toPath().resolve(fileNode.getUuid());

		log.debug("Segment temp folder is '{}'", segmentTmpFolder);
		// Equality with the content length means every byte is committed or waiting in the server
		// cache, so no segment is produced.
		if (bytesAlreadySent == fileNode.getContentLength()) {
			log.info("The file [{}] has been uploaded completely but is not yet committed on"
					+ "server side. Means some segments of the deliverable are in the"
					+ "segment cache on server side. Because of that we do not need to"
					+ "upload anymore segments of this file", deliverableUuid);

			// file is already uploaded
			return;
		}

		// file is not yet uploaded completely or not yet committed (flushed)
		FileSplitter fileSplitter = new FileSplitter(uploadTicketUuid, getEventScope(), clientContext.getPublisher(), segmentTmpFolder, bytesAlreadySent) {
			@Override
			public void onSplit(Path filePart, int segmentIndex, String contentHash, long segmentLength, String transferHash)
					throws TransferException, IOException {
				doUploadSegment(uploadTicketUuid, deliverableUuid, filePart, segmentIndex, segmentLength, transferHash, contentReferenceCache);
			}
		};

		// Reset before splitting so a failure leaves it false.
		splitterFinished.set(false);

		// Segment files must survive onSplit because cache references point to them by path until
		// a flush sends them; deletion is left to the cache.
		fileSplitter.setDeleteSegmentFilesAfterOnSplit(false);
		try {
			splitterFinished.set(fileSplitter.splitByFile(fileNode.getBlocksPerSegment(), file, accessKey));
		} catch (Exception ex) {
			inProgress.set(false);
			throw new TransferException("Error during splitting file " + file, ex);
		}
		// The file-finished event is published only when the splitter reports completion.
		if (splitterFinished.get()) {
			clientContext.getPublisher().publish(new ClientEventUploadFileFinished(file.toFile()));
		}
	}

	/**
	 * Builds one strict-mode multipart POST to /multipartupload with one part per segment, named
	 * and described by its descriptor, and consumes the response body so the connection can be
	 * released.
	 */
	private void uploadMultiContentReference(MultiClientSegmentContentReference multiClientSegmentContentReference) throws TransferException, IOException {
		log.info("Uploading reference '{}'", multiClientSegmentContentReference);
		ContentReferenceResolver resolver = new SimpleContentReferenceResolver();
		String ticketUuid = "";
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.STRICT);
		for (IClientSegmentContentReference segmentContentReference : multiClientSegmentContentReference.getSegmentContentReferences()) {
			// The ticket UUID comes from the first reference that has one and labels every part's
			// progress events.
			if (StringUtils.isEmpty(ticketUuid)) {
				ticketUuid = segmentContentReference.getUploadTicketUuid();
			}

			Path segmentFile = null;
			try {
				segmentFile = resolver.resolveReferenceToFile(segmentContentReference);
			} catch (ContentReferenceException e) {
				// When this is raised during commitUpload, the wrapping TransferException has it
				// as cause, which resume's classification treats as non-network.
				throw new IllegalArgumentException("Can not upload to server. Unable to resolve content reference.", e);
			}
			String descriptor = MultipartUtil.generateDescriptorFromSegmentContentRef(segmentContentReference);

			log.debug("Descriptor for Multipart upload for upload ticket [{}] is '{}'", ticketUuid, descriptor);

			// Each file body gets the event scope, publisher and ticket UUID along with the
			// segment file and its descriptor.
			PublishingFileBody fileBody = new PublishingFileBody(segmentFile, ContentType.DEFAULT_BINARY, descriptor, getEventScope(), clientContext.getPublisher(), ticketUuid);
			builder.addPart(descriptor, fileBody);
		}

		HttpPost postMethod = createPostMethod("/multipartupload");
		postMethod.setEntity(builder.build());
		HttpEntity entity = executeHttpMethod(postMethod).getEntity();

		if (entity != null) {
			log.debug("Multipart response content length: {}", entity.getContentLength());
		}
		EntityUtils.consume(entity);

		log.info("Uploading finished '{}'", multiClientSegmentContentReference);
	}

	/**
	 * One-shot watcher: sleeps 500 ms and publishes the starting event only if it was not
	 * terminated and the owner is still in progress.
	 */
	private class UploadStartWatchingThread extends Thread {
		private IUploadProcess _owner;
		/**
		 * Volatile so the flag set by the transfer thread is visible to the watcher thread.
		 */
		private volatile boolean terminated = false;

		public UploadStartWatchingThread(final IUploadProcess owner) {
			_owner = owner;
		}

		@Override
		public void run() {
			try {
				TimeUnit.MILLISECONDS.sleep(SLEEP_TIME_BEFORE_UPLOAD_STARTING_EVENT_FIRED);
				if (!terminated) {
					if (_owner.isInProgress()) {
						// Reads the outer class's ticket field at firing time, which
						// resumeTransfer may have replaced.
						fireUploadStartingEvent(uploadTicket);
					}
				}
			} catch (InterruptedException e) {
				log.error("Error setting upload start watch thread to sleep", e);
			}
		}

		/**
		 * Only sets the flag without interrupting, so the thread finishes its sleep and then exits
		 * without publishing.
		 */
		public void terminate() {
			log.debug("Terminated upload watcher");
			terminated = true;
		}

	}
}
