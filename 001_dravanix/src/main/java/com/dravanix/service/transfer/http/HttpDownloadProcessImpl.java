/*
 * Downloads the content of a download ticket over HTTP in segment batches, commits it to the
 * download service and rebuilds the files in a target folder. download drives the flow: it
 * reference-counts a shared segment folder under the target and loops over downloadSegments with
 * an exponential backoff between failed attempts. It then commits the download to obtain a build
 * plan and hands that plan to a file builder in extractSegments. Each batch comes from a multipart
 * GET whose parts are written to segment files, hashed with MD5 and committed together, until the
 * server returns no more parts. onEventFired turns part events into segment events, resets the
 * backoff when bytes arrive and sets the cancel flag that each loop checks.
 */
package com.dravanix.service.transfer.http;

import com.dravanix.async.ThreadPool;
import com.dravanix.client.IClientContext;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.event.impl.ClientEventDownloadBytesReceived;
import com.dravanix.client.event.impl.ClientEventDownloadCancel;
import com.dravanix.client.event.impl.ClientEventDownloadFinished;
import com.dravanix.client.event.impl.ClientEventDownloadRetried;
import com.dravanix.client.event.impl.ClientEventDownloadSegmentFailed;
import com.dravanix.client.event.impl.ClientEventDownloadSegmentFinished;
import com.dravanix.client.event.impl.ClientEventDownloadSegmentStarted;
import com.dravanix.client.event.impl.ClientEventDownloadStarted;
import com.dravanix.client.event.impl.ClientEventFileDecryptionStarted;
import com.dravanix.client.event.impl.ClientEventMergePhaseFinished;
import com.dravanix.client.event.impl.ClientEventMergePhaseStarted;
import com.dravanix.client.event.impl.ClientEventPartDownloadFinished;
import com.dravanix.client.event.impl.ClientEventPartDownloadStarted;
import com.dravanix.content.ContentReferenceResolver;
import com.dravanix.content.DownloadedSegmentFileContentReference;
import com.dravanix.content.FileContentReference;
import com.dravanix.content.IContentReference;
import com.dravanix.content.SimpleContentReferenceResolver;
import com.dravanix.dto.DeliveryBuildPlanDTO;
import com.dravanix.exception.DownloadException;
import com.dravanix.exception.transfer.MultiSegmentCommitException;
import com.dravanix.exception.transfer.ReviewNotYetFinishedException;
import com.dravanix.exception.transfer.SegmentCommitException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.file.strategy.IFileExistsStrategy;
import com.dravanix.io.DefaultFileBuilder;
import com.dravanix.io.FileSplitter;
import com.dravanix.io.IFileBuilder;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.service.IDownloadService;
import com.dravanix.service.IShareService;
import com.dravanix.service.transfer.http.converter.ContentReferenceHttpBodyConverter;
import com.dravanix.service.transfer.http.converter.HttpBodyConverterException;
import com.dravanix.servlet.ResponseContext;
import com.dravanix.servlet.ServletResponseContext;
import com.dravanix.stream.PublishingInputStream;
import com.dravanix.util.Assert;
import com.dravanix.util.FileUtil;
import com.dravanix.util.HashUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.HttpStatus;

/**
 * IDownloadProcess implementation.
 */
@Log4j2
public class HttpDownloadProcessImpl extends AbstractHttpTransferProcess implements IHttpDownloadProcess {

    // Constants
    private static final int SLEEP_TIME_BETWEEN_SEGMENT_DOWNLOAD_RETRIES = 300; //ms
    /**
     * Used per batch request: the GET is sent up to 15 times with the 300 ms pause above between
     * tries. A batch therefore gives up after roughly 14 × 300 = 4200 ms of sleeping plus the
     * request times.
     */
    private static final int MAX_SEGMENT_DOWNLOAD_RETRY_COUNT = 15;
    /**
     * The retry check is attempt <= 8, made after attempt is incremented. Attempts 1 to 8 are
     * suppressed and retried, and the ninth failure is rethrown from download, so there are at
     * most nine attempts.
     */
    private static final int MAX_DOWNLOAD_RETRIES_AFTER_CONNECTION_PROBLEM = 8;
    /**
     * Start value of the backoff between whole-download attempts. It doubles after every
     * suppressed failure, giving waits of 5, 10, 20 … 640 s for the eight retries (1275 s in
     * total) unless received bytes reset it.
     */
    private static final int INITIAL_SLEEP_TIME_BEFORE_RETRY = 5000; //ms
    /**
     * Together with the next constant this builds the request path
     * /multipartdownload?downloadTicketUuid=<ticket uuid> that each batch is fetched from.
     */
    private static final String MULTIPART_DOWNLOAD_PATH = "/multipartdownload";
    private static final String REQ_PARAM_DOWNLOADTICKET = "downloadTicketUuid";
    /**
     * Resolved directly under the target folder, so all downloads into the same target folder
     * share one segment folder.
     */
    private static final String SEGMENT_STORAGE_SUBFOLDER = ".segment-storage";
    /**
     * Running downloads per segment folder: downloads into one target folder share its segment folder, and
     * only the last of them to end may delete it.
     */
    private static final Map<Path, Integer> SEGMENT_FOLDER_USERS = new HashMap<>();

    /**
     * Turns segment content references into input streams; used to hash downloaded segments and
     * handed to the body converter that stores them.
     */
    private ContentReferenceResolver resolver;

    /**
     * Created lazily by getFileBuilder with the segment folder and target folder of its first use,
     * then reused; setFileBuilder replaces it.
     */
    private IFileBuilder fileBuilder;
    /**
     * Set by download to the shared segment folder; if it is still null when read,
     * getSegmentTmpFolder falls back to the client context's download home.
     */
    private Path tmpFolder;  // folder for temporary segment storage
    /**
     * Stays null until setFileExistsStrategy is called; only a non-null strategy is handed to a
     * builder that getFileBuilder creates.
     */
    private IFileExistsStrategy fileExistsStrategy = null;

    /**
     * Backoff before the next whole-download attempt. It is set to the initial value at the start
     * of download and on each bytes-received event for the current ticket, and doubled after each
     * suppressed failure.
     */
    private int sleepTimeBeforeRetry; //ms
    /**
     * Written by onEventFired when a matching cancel event arrives. It is read by the attempt
     * loop, the backoff wait and the batch request loop, so a cancel stops them at their next
     * check.
     */
    private AtomicBoolean canceled; // use AtomicBoolean for volatile
    /**
     * The most recent failure that download swallowed to retry; throwSavedException turns it into
     * an IllegalStateException when the download ends by cancelation.
     */
    private Exception lastSuppressedException;

    /**
     * Set at the start of download; onEventFired compares event ticket uuids with it, and the
     * segment events it publishes carry it.
     */
    private IDownloadTicket downloadTicket; // ticket for current download process
    /**
     * Keyed by segment uuid and filled as each segment file is renamed; deleteSegment and
     * cleanUpSegementsAsync look the files up here.
     */
    private HashMap<String, File> segmentUuidTmpFileMapping;  // store segment files for deleting (if download has been canceled)

    /**
     * Constructor
     *
     * @param clientContext
     */
    protected HttpDownloadProcessImpl(IClientContext clientContext) {
        // The cancel flag starts false and the segment map starts empty; the resolver is created
        // once here and used for every download of this instance.
        super(clientContext);

        canceled = new AtomicBoolean(false);
        lastSuppressedException = null;
        segmentUuidTmpFileMapping = new HashMap<>();

        resolver = new SimpleContentReferenceResolver();
    }

    /**
     * Deletes every recorded segment file on a ThreadPool thread, so the caller returns at once. A
     * failure on one segment is logged and the remaining segments are still tried.
     */
    private void cleanUpSegementsAsync() {
        Runnable cleanUpRunnable = () -> {
            log.debug("Cleaning up #{} segments", segmentUuidTmpFileMapping.size());
            segmentUuidTmpFileMapping.forEach((segUuid, segmentFile) -> {
                try {
                    deleteSegment(segUuid);
                } catch (IOException e) {
                    log.error("Unable to delete segment {}", segUuid, e);
                }
            });
        };
        ThreadPool.INSTANCE.execute(cleanUpRunnable);
    }

    /**
     * Creates the segment subfolder of the target folder, including any missing parents, and
     * returns its path; an existing folder is reused. download calls this while holding the
     * SEGMENT_FOLDER_USERS lock, so creating the folder and counting its users happen together,
     * apart from the final deletion.
     */
    private Path createSegmentTmpFolder(Path targetFolder) throws TransferException {
        Path segmentPath = targetFolder.resolve(SEGMENT_STORAGE_SUBFOLDER);

        try {
            Path createdFolder = Files.createDirectories(segmentPath);
            log.debug("Segment save path {} created successfully: {}", segmentPath, createdFolder);

        } catch (FileAlreadyExistsException e) {
            // Only logged; the existence check below decides whether the path can be used.
            log.info("Directories for '{}' already existing", segmentPath);
        } catch (IOException e) {
            throw new TransferException("Could not create destination folder for temporary segment storage (" + segmentPath + ")", e);
        }

        // here we should really know the dir exists!
        if(Files.notExists(segmentPath)) {
            // Reached when the path is still absent after the create step; the download cannot go
            // on without a place to store segments.
            throw new TransferException("Could not create destination folder for temporary segment storage (" + segmentPath + "), since path does not exist");
        } else {
            return segmentPath;
        }

    }

    /**
     * Looks up the file recorded for the uuid, which must already be in segmentUuidTmpFileMapping,
     * and deletes it. deleteIfExists returns false for a file that is already gone, so only real
     * deletions are logged.
     */
    private void deleteSegment(String segmentUuid) throws IOException {
        Path path = segmentUuidTmpFileMapping.get(segmentUuid).toPath();

        if (Files.deleteIfExists(path)) {
            log.info("File deleted: {} with path: {}",  segmentUuid, path);
        }
    }

    /**
     * Removes the segment folder only if it is a directory with no entries. A folder that still
     * holds files, such as segment files whose asynchronous cleanup has not yet run, is kept. The
     * runnable runs on the calling thread, which in download holds the SEGMENT_FOLDER_USERS lock.
     */
    private void deleteSegmentTmpFolder(File segmentSaveFolder) {
        Runnable deleteSegmentSaveFolderRunnable = () -> {
            log.debug("Deleting segment tmp folder '{}'", segmentSaveFolder);
            if (segmentSaveFolder != null && segmentSaveFolder.isDirectory()) {
                String[] directoryFileNames = segmentSaveFolder.list();
                // list() returns null on an I/O error, which leaves the folder in place.
                if (directoryFileNames != null && directoryFileNames.length == 0) {
                    boolean result = segmentSaveFolder.delete();
                    log.info("Temporary folder deleted: {} with path: {}", result, segmentSaveFolder.getAbsolutePath());
                }
            }
        };
        deleteSegmentSaveFolderRunnable.run();
    }

    /**
     * Runs one ticket end to end: it publishes the start event and registers as a user of the
     * segment folder. It then downloads and commits with retries, and either rebuilds the files
     * or, on cancelation, removes the segment files. The user count is released in every case.
     */
    @Override
    public void download(IDownloadTicket ticket, Path targetFolder) throws IOException, TransferException {

        this.downloadTicket = ticket;
        lastSuppressedException = null;

        var downloadStartedEvent = new ClientEventDownloadStarted(getEventScope(), ticket);
        clientContext.getPublisher().publish(downloadStartedEvent);

        final String contentLength = FileUtil.bytesToString(ticket.getPlannedContentLength());

        // log usable space if available (for allocating intermediate files)
        String usableSpaceString;
        // The free space only feeds the log line; a file store that cannot be queried gives
        // "unknown" instead of failing the download.
        try {
            usableSpaceString = FileUtil.bytesToString(Files.getFileStore(targetFolder).getUsableSpace());
        } catch (IOException e) {
            usableSpaceString = "unknown";
            log.warn("Can not determine usable space for '{}'", targetFolder, e);
        }
        log.info("Download ticket [{}] to target folder '{}' (Free space: {} bytes). Content-Length: {}", ticket.getUuid(), targetFolder, usableSpaceString, contentLength);

        // create temp folder and save it
        Path segmentSaveFolder;
        // Creating the folder and counting this download as a user happen under one lock, so a
        // download ending at the same moment cannot delete the folder between the two steps. merge
        // adds 1, starting at 1 for a new folder: two downloads into the same target give counts
        // 1, then 2.
        synchronized (SEGMENT_FOLDER_USERS) {
            segmentSaveFolder = createSegmentTmpFolder(targetFolder);
            SEGMENT_FOLDER_USERS.merge(segmentSaveFolder, 1, Integer::sum);
        }
        // From here on the body converter and the file builder use this folder instead of the
        // client's download home.
        setSegmentTmpFolder(segmentSaveFolder);

        try {

            // plan is only assigned by a successful commit, and it is only used when the loop
            // ended that way.
            DeliveryBuildPlanDTO plan = null;
            boolean success = false;
            int attempt = 0;
            sleepTimeBeforeRetry = INITIAL_SLEEP_TIME_BEFORE_RETRY;

            // start while loop for executing download and maybe retry download after a failure
            while(!success && !canceled.get()) {

                attempt++;

                try {
                    // download all segments to tmp folder
                    downloadSegments(ticket);
                    // if we were able to download all segments without error we are finally able to commit the download to the backend
                    if (!canceled.get()) {
                        // get IDownloadService from clientcontext in order to commit the download
                        IDownloadService dlService = clientContext.getServiceInstance(IDownloadService.class);
                        // The commit happens only after every batch arrived without an exception
                        // and no cancel is set. Its result is cast to the build plan that
                        // extractSegments needs.
                        plan = (DeliveryBuildPlanDTO) dlService.commitDownload(ticket.getUuid());
                        success = true;
                    }
                } catch(Exception e) {

                    // Any exception from downloading or committing lands here. With attempt
                    // already incremented, attempts 1 to 8 are retried and the ninth is rethrown
                    // by the throw below, which leaves the loop.
                    if(attempt <= MAX_DOWNLOAD_RETRIES_AFTER_CONNECTION_PROBLEM) {

                        // store exception for later use outside this while loop
                        lastSuppressedException = e;
                        log.warn("Exception suppressed during download: ", e);

                        // Waits sleepTimeBeforeRetry in 1000 ms steps, so a cancel is noticed
                        // within about a second and retry events can count down. With 5000 ms, the
                        // events report 5, 4, 3, 2 and 1 before each sleep, and 0 after the loop.
                        int timePassed = 0,
                                waitTimeInterval = 1000,
                                secondsLeft = sleepTimeBeforeRetry;

                        while(timePassed < sleepTimeBeforeRetry && !canceled.get()) {

                            fireDownloadRetryEvent(ticket, secondsLeft/1000);

                            try {
                                TimeUnit.MILLISECONDS.sleep(waitTimeInterval);
                            } catch (InterruptedException e1) {
                                log.error("Thread interrupted for sleep of {} ms", waitTimeInterval, e1);
                                // An interrupted sleep does not add to timePassed, so the same
                                // second is waited again.
                                continue;
                            }
                            timePassed += waitTimeInterval;
                            secondsLeft  = sleepTimeBeforeRetry - timePassed;

                        }

                        // Reports the seconds left when the wait ends: 0 after a full wait, or
                        // what remained when a cancel stopped it.
                        fireDownloadRetryEvent(ticket, secondsLeft / 1000);

                        // increase delay time before next try to 10s, 20s, 40s etc (exponential)
                        sleepTimeBeforeRetry *= 2;

                        // Goes back to the loop condition, which also ends the loop if a cancel
                        // arrived during the wait.
                        continue;

                    }
                    // break loop by throwing exception
                    throw e;
                }
            }

            // If the loop ended by cancelation after a suppressed failure, this throws that
            // failure wrapped in an IllegalStateException. When canceled is not set, it does
            // nothing.
            throwSavedException();

            if (!canceled.get()) {
                // When canceled is clear here, the loop can only have ended through a successful
                // commit, so plan is set. After the build, empty folder paths that resolve outside
                // the target folder, such as ../x, are skipped by the filter, and the rest are
                // created.
                fireFileDecryptionStartedEvent(ticket);
                // extract segments and rebuild file(s)
                extractSegments(plan, targetFolder);

                // Create all the empty folders that were in the downloaded NodeSet, each only inside
                // the target folder
                ticket.getEmptyFolderPaths().stream()
                        .filter(emptyFolderPath -> targetFolder.resolve(emptyFolderPath).normalize().startsWith(targetFolder.normalize()))
                        .forEach(emptyFolderPath -> FileUtil.createFolders(targetFolder.toString(), emptyFolderPath));

                // Published only after the files are rebuilt and the empty folders created.
                var downloadFinishedEvent = new ClientEventDownloadFinished(getEventScope(), ticket);
                clientContext.getPublisher().publish(downloadFinishedEvent);

                log.debug("Finished transfer successfully for download ticket '{}'", ticket.getUuid());
            } else {
                // On cancel, the downloaded segment files are removed in the background; the
                // folder itself is handled in the finally block.
                cleanUpSegementsAsync();
            }
        } catch (IOException e) {
            // An IOException also removes the segment files before it is passed on. Other
            // exceptions, such as TransferException or the IllegalStateException from
            // throwSavedException, go straight to the finally block.
            cleanUpSegementsAsync();
            throw e;
        } finally {

            // no matter how the download ended, the tmp folder is deleted if it is empty and no other download
            // into the same folder still runs; at once, since a later deletion could remove it under the next
            // download into the same folder (a sync's next file)
            synchronized (SEGMENT_FOLDER_USERS) {
                // Takes this download off the count. The last one to leave, reaching 0, drops the
                // map entry and deletes the folder if it is empty.
                if (SEGMENT_FOLDER_USERS.merge(segmentSaveFolder, -1, Integer::sum) == 0) {
                    SEGMENT_FOLDER_USERS.remove(segmentSaveFolder);
                    deleteSegmentTmpFolder(segmentSaveFolder.toFile());
                }
            }

        }
    }

    @Override
    public void downloadDelivery(IDelivery delivery, Path targetFolder, String accessGroupPassword) throws TransferException, DownloadException, ReviewNotYetFinishedException {

        // Only the delivery's uuid is used; everything else is done by downloadDeliveryByUuid.
        downloadDeliveryByUuid(delivery.getUuid(), targetFolder, accessGroupPassword);

    }

    @Override
    public void downloadDeliveryByUuid(String deliveryUuid, Path targetFolder, String accessGroupPassword) throws TransferException, ReviewNotYetFinishedException, DownloadException {

        // The ticket is created from the delivery uuid, the client identifier and the access group
        // password; an IOException from download is then wrapped in a TransferException naming the
        // delivery and folder.
        IDownloadService service = clientContext.getServiceInstance(IDownloadService.class);
        IDownloadTicket downloadtTicket = service.createDownloadTicketForDelivery(deliveryUuid, clientContext.getClientIdentifier(), accessGroupPassword);

        try {
            download(downloadtTicket, targetFolder);
        } catch (IOException e) {
            throw new TransferException("Error while downloading delivery [" + deliveryUuid + "] to folder " + targetFolder, e);
        }
    }

    @Override
    public void downloadNode(INode node, Path targetFolder) throws TransferException, ReviewNotYetFinishedException {

        // Wraps the single node in a set, so one-node and many-node downloads share downloadNodes.
        Set<INode> nodes = new HashSet<>(1);
        nodes.add(node);
        downloadNodes(nodes, targetFolder);

    }

    /**
     * Logs, without failing, every file node whose state is not 3, recursing into folders through
     * the share service's children. It walks the whole tree below the given nodes.
     */
    private void logUnfinishedNodes(IShareService shareService, Set<INode> nodes) {
        nodes.forEach(node -> {
            if (node instanceof IFileNode fileNode && fileNode.getState() != 3) {
                // If this is a file node and it has not been fully uploaded by a provider, log an error
                log.error("File Node {} [{}] can not be downloaded as it is not finished uploading", fileNode, fileNode.getUuid());
            } else if (node instanceof IFolder) {
                // Otherwise, also check any children of the folder for unfinished uploads
                logUnfinishedNodes(shareService, new HashSet<>(shareService.findChildren(node.getUuid())));
            }
        });
    }

    @Override
    public void downloadNodes(Set<INode> nodes, Path targetFolder) throws TransferException, ReviewNotYetFinishedException {

        // get IDownloadService from client context in order to create a DownloadTicket
        IDownloadService service = clientContext.getServiceInstance(IDownloadService.class);
        String clientIdentifier = clientContext.getClientIdentifier();

        // A null set or a null element fails here, before any ticket is created.
        Assert.notNull(nodes, "Nodeset to download can't be null");
        nodes.forEach(n -> Assert.notNull(n, "Node to download can't be null. Size of set: " + nodes.size())); // check if each object in Set is valid

        // Check for any file nodes that are only partially uploaded, and return an error if any are found
        final IShareService shareService = clientContext.getServiceInstance(IShareService.class);
        // Only logs; the check that stops the download follows.
        logUnfinishedNodes(shareService, nodes);

        // Only the nodes given directly are checked here. A file inside a folder with a state
        // other than 3 is logged above but does not stop the download. Any top-level file node not
        // in state 3 makes the Assert below fail before a ticket is created.
        var hasOnlyFullyUploadedFiles = nodes.stream()
                .filter(IFileNode.class::isInstance)
                .noneMatch(fileNode -> (((IFileNode) fileNode).getState() != 3));

        Assert.isTrue(hasOnlyFullyUploadedFiles, "One or more nodes are only partially uploaded and can not yet get downloaded");

        // A ticket is only requested after both node checks passed; an IOException from download
        // is wrapped with the ticket uuid and folder.
        IDownloadTicket ticket = service.createDownloadTicket(nodes, clientIdentifier);

        try {
            download(ticket, targetFolder);
        } catch (IOException e) {
            throw new TransferException("Error while downloading ticket [" + ticket.getUuid() + "] to folder " + targetFolder, e);
        }
    }

    /**
     * Fetches batches until a request returns null or an empty list. Each batch's parts are hashed
     * with MD5, renamed to per-ticket names and recorded, and then all their hashes are committed
     * in one call. A segment the service rejects is deleted and reported with a segment-failed
     * event; the rejection is logged, not rethrown, so fetching goes on with the next batch.
     * Returns the ticket uuid.
     */
    private String downloadSegments(IDownloadTicket ticket) throws TransferException, IOException {
        String downloadTicketUuid = ticket.getUuid();
        IDownloadService dlService = clientContext.getServiceInstance(IDownloadService.class); // get IDownloadService from the ClientContext

        // A Content-Length of 0, or a cancel before any request succeeds, makes the request method
        // return null, which ends this loop.
        for (List<IContentReference> segments = downloadSegments(downloadTicketUuid); segments != null && !segments.isEmpty(); segments = downloadSegments(downloadTicketUuid)) {

            Map<String, String> segmentHashes = new HashMap<>(segments.size());

            for (var segment : segments) {

                // The only parts added to the list are DownloadedSegmentFileContentReference
                // instances from readFromContentReference, so this cast holds for such lists.
                DownloadedSegmentFileContentReference segmentReference = (DownloadedSegmentFileContentReference) segment;
                try (var contentStream = resolver.resolveReference(segmentReference)) {

                    // The MD5 of each stored segment goes into segmentHashes under its segment
                    // uuid and is sent with the commit below.
                    String contentHash = HashUtil.createHash(contentStream, "MD5");
                    String segmentUuid = segmentReference.getSegmentUuid();
                    segmentHashes.put(segmentUuid, contentHash);

                    // Prefixing the download ticket uuid makes the segment file name unique per download
                    File segmentFile = segmentReference.createFile().toFile();
                    // For ticket T and segment S the file is renamed to T-S plus the segment file
                    // extension, so downloads sharing the segment folder do not collide as long as
                    // their ticket uuids differ.
                    File newName = FileUtil.renameFile(segmentFile, downloadTicketUuid + "-" + segmentUuid + FileSplitter.SGMT_FILE_EXT, true);
                    segmentUuidTmpFileMapping.put(segmentUuid, newName); // store tmp file in a map, so the tmp files can be deleted later

                } catch (Exception e) {
                    // Any failure while hashing or renaming a segment aborts the batch as a
                    // TransferException, which download treats as a failed attempt.
                    throw new TransferException("Could not resolve the downloaded segment!", e);
                }

            }

            // if the segments were downloaded successfully to the local tmp dir we commit them all
            try {
                // use commitSegmentsDownload() for committing downloaded segment
                dlService.commitSegmentsDownload(downloadTicketUuid, new HashMap<>(segmentHashes));

            } catch (MultiSegmentCommitException e) {

                // Each entry names one rejected segment; only those files are deleted, and the
                // rest of the batch stays on disk.
                List<SegmentCommitException> segmentCommitExceptions = e.getSegmentCommitExceptions();
                for (SegmentCommitException sce : segmentCommitExceptions) {

                    // delete segment file, that could not be committed
                    deleteSegment(sce.getSegmentUuid());

                    var downloadSegmentFailedEvent = new ClientEventDownloadSegmentFailed(getEventScope(), downloadTicket);
                    clientContext.getPublisher().publish(downloadSegmentFailedEvent);
                }
                log.error("Commit not possible. #{} commit exceptions occurred", segmentCommitExceptions.size(), e);
            }
        }

        return downloadTicketUuid;
    }

    /**
     * Sends the batch GET, retrying on TransferException up to MAX_SEGMENT_DOWNLOAD_RETRY_COUNT
     * times with a fixed 300 ms pause. Returns the parsed parts, or null when the server sent no
     * content or a cancel came before any success. An interrupted pause rethrows the last
     * TransferException.
     */
    private List<IContentReference> downloadSegments(String downloadTicketUuid) throws TransferException {

        int tryCount = 0;

        // The same request object is used for every try; the reset in the finally block below
        // clears its state before the next execution.
        HttpGet downloadMethod = createGetMethod(MULTIPART_DOWNLOAD_PATH + "?" + REQ_PARAM_DOWNLOADTICKET + "=" + downloadTicketUuid);
        List<IContentReference> content = null;

        //We must not fully abort when we get an exception (after the first one for example). We also have to evaluate the exit condition of the while loop with the canceled flag.
        while (!canceled.get()) {

            try {
                //implement a try counter
                tryCount++;
                content = extractObjectsFromMultipartResponse(executeHttpMethod(downloadMethod), downloadTicketUuid);
                log.info("Downloading segment for ticket [{}] from {} (try count: {}/{})", downloadTicketUuid, downloadMethod, tryCount, MAX_SEGMENT_DOWNLOAD_RETRY_COUNT);
                break;

            } catch (TransferException tEx) {

                // tryCount is incremented before the request, so the 15th failure is rethrown and
                // the 14 before it are retried.
                if (tryCount >= MAX_SEGMENT_DOWNLOAD_RETRY_COUNT) {
                    log.warn("Try count for downloading segments exceeded {}/{}", tryCount, MAX_SEGMENT_DOWNLOAD_RETRY_COUNT);
                    throw tEx;
                }

                try {
                    //sleep some time
                    log.debug("Sleeping {} ms between next download segment retry", SLEEP_TIME_BETWEEN_SEGMENT_DOWNLOAD_RETRIES);
                    Thread.sleep(SLEEP_TIME_BETWEEN_SEGMENT_DOWNLOAD_RETRIES);
                } catch (InterruptedException iEX) {
                    throw tEx;
                } finally {
                    //Reset downloadMethod so that downloadSegments() will be started without pending connections
                    if (downloadMethod != null) {
                        // Runs after the pause and also when the pause is interrupted, before the
                        // exception leaves.
                        downloadMethod.reset();
                    }
                }
            }
        }

        return content;
    }

    /**
     * Reads the segments of a multipart download response into file content references.
     *
     * @param response
     * @param downloadTicketUuid
     * @return
     * @throws TransferException
     */
    private List<IContentReference> extractObjectsFromMultipartResponse(ClassicHttpResponse response, String downloadTicketUuid) throws TransferException {

        int statusCode = response.getCode();

        // A status other than 200 is only logged; the body is still parsed as multipart.
        if (statusCode != HttpStatus.SC_OK) {
            log.error("Server did not send status OK [200]. Status is {}", statusCode);
        }
        // Without Content-Type the multipart body cannot be parsed. This is the one header check
        // that throws TransferException, which triggers a retry in the request loop.
        if (response.getFirstHeader("Content-Type") == null) {
            throw new TransferException("Invalid server response: Server did not send [Content-Type] header!");
        }

        // A missing Content-Length is only logged and parsing continues; a value of 0 returns
        // null, which ends the batch loop in downloadSegments.
        Header contentLengthHeader = response.getFirstHeader("Content-Length");
        // weird case Content-Length not set:
        if (contentLengthHeader == null) {
            log.error("Invalid server response: Server did not send mandatory [Content-Length] header!");
        } else if (Long.parseLong(contentLengthHeader.getValue()) == 0) {
            log.debug("{} header was {} and interpreted to zero.", "Content-Length", contentLengthHeader);
            return null;
        }

        FileUpload upload = new FileUpload();

        LinkedList<IContentReference> fileContentReferences = new LinkedList<>();

        // ServletResponseContext adapts the HTTP response for the fileupload parser and is closed
        // when parsing ends.
        try(final ServletResponseContext context = new ServletResponseContext(response)){

            // Parse the request
            FileItemIterator iter = getFileItemIterator(response, statusCode, upload, context);

            // Process the uploaded items
            int fileItemCount = 0;
            while (iter.hasNext()) {

                FileItemStream item = iter.next();
                String fieldName = item.getFieldName();

                // Field names have the form <segmentUuid>;<length>. For example, "S;1024" gives
                // uuid S and length 1024. Further ;-separated fields are ignored, and fewer than
                // two fail the batch with an IllegalStateException.
                String[] segmentItemInfo = fieldName.split(";");
                if (segmentItemInfo.length < 2) {
                    throw new IllegalStateException("Segment uuid or length is not available in field name. Maybe the server doesn't build the multipart response correctly. The format should be <segmentUuid>;<length> but was " + fieldName);
                }
                String segmentUuid = segmentItemInfo[0];
                String length = segmentItemInfo[1];
                long contentLength = Long.parseLong(length);

                log.info("Loading file item #{} '{}' ({} / {} bytes)", ++fileItemCount, fieldName, segmentUuid, length);

                var partDlStarted = new ClientEventPartDownloadStarted(contentLength);
                // onEventFired handles this type and republishes it as a segment-started event
                // carrying the current ticket and this length.
                clientContext.getPublisher().publish(partDlStarted);

                readFromContentReference(downloadTicketUuid, fileContentReferences, item, segmentUuid);
            }

        } catch (IOException | FileUploadException e) {
            // Read errors are logged and the parts read so far are returned, so a broken stream
            // yields a shorter or empty batch rather than an exception.
            log.error("Error during extraction from multipart stream", e);
        }
        return fileContentReferences;
    }

    /**
     * Streams one part through a PublishingInputStream tagged with the ticket uuid into the body
     * converter, which stores it under the segment folder. The resulting file reference is wrapped
     * with the segment uuid, appended to the list and announced with a part-finished event.
     * Converter failures are rethrown as IOException.
     */
    private void readFromContentReference(String downloadTicketUuid, List<IContentReference> fileContentReferences, FileItemStream item, String segmentUuid) throws IOException {
        try (var inputStream = new PublishingInputStream(getEventScope(), item.openStream(), clientContext.getPublisher(), downloadTicketUuid)) {
            // The converter writes into getSegmentTmpFolder(), which download has set to the
            // shared segment folder; its result is cast to a file reference.
            FileContentReference fileReference = (FileContentReference) new ContentReferenceHttpBodyConverter(getEventScope(), clientContext.getPublisher(),
                    resolver, getSegmentTmpFolder()).read(inputStream);
            var segmentReference = new DownloadedSegmentFileContentReference(fileReference, segmentUuid);
            log.info("Adding file content reference to multipart content: {}", segmentReference);
            fileContentReferences.add(segmentReference);

            var partDownloadFinished = new ClientEventPartDownloadFinished(segmentReference);
            clientContext.getPublisher().publish(partDownloadFinished);

        } catch (IOException | HttpBodyConverterException e) {
            throw new IOException("Error during reading from content reference", e);
        }
    }

    /**
     * Creates the part iterator, logging the response and status before rethrowing any failure
     * unchanged.
     */
    private FileItemIterator getFileItemIterator(HttpResponse response, int statusCode, FileUpload upload, ResponseContext context) throws FileUploadException, IOException {
        FileItemIterator iter;
        try {
            iter = upload.getItemIterator(context);
        } catch (Exception e) {
            log.error("Exception occurred while loading segments from response [{}]; Status: {}", response, statusCode, e);
            throw e;
        }
        return iter;
    }

    /**
     * Extracts the segments.
     *
     * @param plan
     * @param targetFolder
     * @throws IOException
     */
    protected void extractSegments(DeliveryBuildPlanDTO plan, Path targetFolder) throws IOException {
        // Publishes the merge start, builds all files of the plan with the client's PEM private
        // key through the file builder, then publishes the merge finish; a build failure skips the
        // finish event.
        var mergePhaseStartedEvent = new ClientEventMergePhaseStarted(getEventScope(), plan);
        clientContext.getPublisher().publish(mergePhaseStartedEvent);

        String pemFormattedPrivateKey = clientContext.getPEMFormattedPrivateKey();
        // The builder is created on first use with this target folder and then kept, so later
        // calls use the folder of that first build.
        IFileBuilder fileBuilder = getFileBuilder(targetFolder);
        fileBuilder.build(plan, pemFormattedPrivateKey);

        var mergePhaseFinishedEvent = new ClientEventMergePhaseFinished(getEventScope(), plan);
        clientContext.getPublisher().publish(mergePhaseFinishedEvent);
    }

    /**
     * The seconds value comes from integer division in download, so 4999 ms left is reported as 4.
     */
    private void fireDownloadRetryEvent(IDownloadTicket ticket, int restingTimeInSeconds) {
        var downloadRetryEvent = new ClientEventDownloadRetried(getEventScope(), ticket, restingTimeInSeconds);
        clientContext.getPublisher().publish(downloadRetryEvent);
    }

    /**
     * Published just before extractSegments rebuilds the files.
     */
    private void fireFileDecryptionStartedEvent(IDownloadTicket ticket) {
        var fileDecryptionStartedEvent = new ClientEventFileDecryptionStarted(getEventScope(), ticket);
        clientContext.getPublisher().publish(fileDecryptionStartedEvent);
    }

    @Override
    public IDownloadTicket getDownloadTicket() {
        return downloadTicket;
    }

    @Override
    public Class<? extends IDefaultClientEvent>[] getEventTypes() {
        // Lists the event types that onEventFired handles; the unchecked cast is needed because
        // Java cannot create a generic array directly.
        return (Class<? extends IDefaultClientEvent>[]) new Class[]{
                ClientEventPartDownloadStarted.class,
                ClientEventPartDownloadFinished.class,
                ClientEventDownloadBytesReceived.class,
                ClientEventDownloadCancel.class
        };
    }

    /**
     * Returns a default FileBuilder lazily.
     *
     * @param targetFolder
     *            target folder where FileBuilder will build the decrypted file.
     * @return default FileBuilder
     */
    private IFileBuilder getFileBuilder(Path targetFolder) {
        // if file builder not yet initialized, initialize it here
        if (fileBuilder == null) {
            // The builder reads segments from the segment folder and writes into the target
            // folder, using the crypto factory from the client context.
            fileBuilder = new DefaultFileBuilder(getEventScope(), getSegmentTmpFolder(), targetFolder, clientContext.getPublisher());
            fileBuilder.setCryptoFactory(clientContext.getCryptoFactory());
            // A strategy set earlier is applied here, so the order of setFileExistsStrategy and
            // the first build does not matter.
            if(fileExistsStrategy != null) {
                fileBuilder.setFileExistsStrategy(fileExistsStrategy);
            }
        }
        return fileBuilder;
    }

    private Path getSegmentTmpFolder() {
        if (tmpFolder == null) {
            // Used when download has not set a segment folder.
            tmpFolder = clientContext.getTmpDownloadHome().toPath();
        }
        return tmpFolder;
    }

    @Override
    public void setSegmentTmpFolder(Path tmpFolder) {
        this.tmpFolder = tmpFolder;
    }

    /**
     * Part events become segment events for the current ticket, bytes for this ticket reset the
     * backoff, and a cancel for this ticket sets the flag; events for other tickets are ignored.
     */
    @Override
    public void onEventFired(IDefaultClientEvent event) {

        if(event instanceof ClientEventPartDownloadStarted) {

            long contentLength = ((ClientEventPartDownloadStarted) event).getLength();
            var downloadSegmentStartedEvent = new ClientEventDownloadSegmentStarted(getEventScope(), downloadTicket, contentLength);
            clientContext.getPublisher().publish(downloadSegmentStartedEvent);

        } else if(event instanceof ClientEventPartDownloadFinished) {

            IContentReference contentReference = ((ClientEventPartDownloadFinished) event).getContentReference();
            var downloadSegmentFinishedEvent = new ClientEventDownloadSegmentFinished(getEventScope(), downloadTicket, contentReference);
            clientContext.getPublisher().publish(downloadSegmentFinishedEvent);

        } else if(event instanceof ClientEventDownloadBytesReceived) {

            ClientEventDownloadBytesReceived receivedEvent = (ClientEventDownloadBytesReceived) event;
            String downloadTicketUuid = receivedEvent.getDownloadTicketUuid();

            // Bytes received for this ticket reset the backoff, so the next failure waits 5000 ms
            // again instead of a doubled value.
            if(downloadTicket != null && StringUtils.isNotEmpty(downloadTicketUuid) && downloadTicketUuid.equals(downloadTicket.getUuid())) {
                // if download of current download process is still ongoing we reset the sleep time
                sleepTimeBeforeRetry = INITIAL_SLEEP_TIME_BEFORE_RETRY;
            }


        } else if (event instanceof ClientEventDownloadCancel) {
            ClientEventDownloadCancel downloadCancelEvent = (ClientEventDownloadCancel) event;
            // if we receive download cancel event and the download ticket uuid of current download
            // equals the download ticket uuid of that event, we set canceled to true
            if(downloadTicket != null && downloadCancelEvent.getDownloadTicketUuid().equals(downloadTicket.getUuid())) {
                // The flag is not cleared anywhere in this class once it is set.
                canceled.set(true);
            }
        }

    }

    @Override
    public void setFileBuilder(IFileBuilder fb) {
        // Replaces any lazily created builder; getFileBuilder then returns this one and does not
        // apply the stored file-exists strategy to it.
        fileBuilder = fb;
    }



    @Override
    public void setFileExistsStrategy(IFileExistsStrategy strategy) {
        // A null strategy is rejected. A builder that already exists gets the strategy at once;
        // otherwise getFileBuilder applies it when it creates one.
        Assert.notNull(strategy, "File exists strategy must not be null!");
        this.fileExistsStrategy = strategy;
        if(fileBuilder != null) fileBuilder.setFileExistsStrategy(strategy);
    }

    /**
     *
     * Throws saved exception if
     * <ul>
     *     <li>exception is not null, see {@link HttpDownloadProcessImpl#lastSuppressedException}</li>
     *     <li>download has been cancelled, see {@link HttpDownloadProcessImpl#canceled}</li>
     * </ul>
     *
     */
    private void throwSavedException() {
        // Both conditions must hold: a suppressed failure followed by a successful attempt does
        // not throw. The saved exception is cleared before throwing, so it is raised only once.
        if(lastSuppressedException != null && canceled.get()) {
            Exception ex = lastSuppressedException;
            lastSuppressedException = null;
            throw new IllegalStateException("Suppressed exception triggered", ex);
        }
    }
}
