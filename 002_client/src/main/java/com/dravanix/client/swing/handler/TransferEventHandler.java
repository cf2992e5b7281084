/*
 * Turns client transfer events into updates on per-ticket progress indicators in the Swing share
 * UI. These events cover downloads, uploads, merges, pauses, retries and cancels. Each handler
 * takes a ticket UUID from its event and looks up the matching ProgressIndicatorHandler in a
 * ParallelProgressHandler that is fetched lazily from the owner. When a handler exists, the method
 * changes its stage, total, progress or current-file text; events for tickets with no registered
 * handler are silently dropped. Downloads register their handler in handleDownloadStarted, and
 * uploads get theirs through prepareUploadProgressHandler on acknowledgement or resume. Finish and
 * cancel events end the ticket's progress.
 */
package com.dravanix.client.swing.handler;

import com.dravanix.client.event.impl.ClientEventDownloadBytesReceived;
import com.dravanix.client.event.impl.ClientEventDownloadCancel;
import com.dravanix.client.event.impl.ClientEventDownloadFileStarted;
import com.dravanix.client.event.impl.ClientEventDownloadFinished;
import com.dravanix.client.event.impl.ClientEventDownloadRetried;
import com.dravanix.client.event.impl.ClientEventDownloadStarted;
import com.dravanix.client.event.impl.ClientEventFileDecryptionStarted;
import com.dravanix.client.event.impl.ClientEventMergePhaseStarted;
import com.dravanix.client.event.impl.ClientEventMergeSegmentFinished;
import com.dravanix.client.event.impl.ClientEventUploadAcknowledged;
import com.dravanix.client.event.impl.ClientEventUploadBytesSent;
import com.dravanix.client.event.impl.ClientEventUploadCancel;
import com.dravanix.client.event.impl.ClientEventUploadCancelFinished;
import com.dravanix.client.event.impl.ClientEventUploadFileLoaded;
import com.dravanix.client.event.impl.ClientEventUploadFileRegistered;
import com.dravanix.client.event.impl.ClientEventUploadFileStarted;
import com.dravanix.client.event.impl.ClientEventUploadFinished;
import com.dravanix.client.event.impl.ClientEventUploadPaused;
import com.dravanix.client.event.impl.ClientEventUploadResumeAllowed;
import com.dravanix.client.event.impl.ClientEventUploadRetried;
import com.dravanix.client.event.impl.ClientEventUploadStarted;
import com.dravanix.client.event.impl.ClientEventUploadStarting;
import com.dravanix.client.swing.progress.ParallelProgressHandler;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler;
import com.dravanix.client.swing.progress.UploadProcessPool;
import com.dravanix.client.swing.share.ShareUI;
import com.dravanix.model.IDeliverableBuildPlan;
import com.dravanix.model.IFileNode;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.model.transfer.IUploadTicket;

import java.nio.file.Files;
import java.nio.file.Path;

import lombok.SneakyThrows;
import lombok.extern.log4j.Log4j2;

import static com.dravanix.client.swing.progress.ProgressIndicatorHandler.ProgressMode.DOWNLOAD;
import static com.dravanix.client.swing.progress.ProgressIndicatorHandler.ProgressStage.CONNECTION_DELAY;
import static com.dravanix.client.swing.progress.ProgressIndicatorHandler.ProgressStage.CONNECTION_PROBLEMS;
import static com.dravanix.client.swing.progress.ProgressIndicatorHandler.ProgressStage.PROCESSING;
import static com.dravanix.client.swing.progress.ProgressIndicatorHandler.ProgressStage.UNINITIALIZED;
import static com.dravanix.client.swing.progress.ProgressIndicatorHandler.STATUS_REGISTERING_FILE;
import static com.dravanix.client.swing.progress.ProgressIndicatorHandler.STATUS_UPLOADING_FILE;
import static com.dravanix.client.swing.progress.TransferManager.prepareUploadProgressHandler;
import static com.dravanix.util.FileUtil.bytesToString;

@Log4j2
public class TransferEventHandler {
    /**
     * Supplies the parallel progress manager, is refreshed after an upload cancel completes, and
     * is passed to prepareUploadProgressHandler so upload indicators are created against this UI.
     */
    private ShareUI owner;
    /**
     * Cached after the first successful lookup; volatile so a value set by one event thread is
     * seen by the others.
     */
    private volatile ParallelProgressHandler progressHandlerManager;

    public TransferEventHandler(ShareUI owner) {
        this.owner = owner;
    }

    /**
     * Fetched on first use rather than in the constructor, so the owner may create its manager
     * later. The method is synchronized so concurrent event threads cannot interleave the null
     * check and the assignment. If the owner still returns null, the next call asks it again.
     */
    private synchronized ParallelProgressHandler getProgressHandlerManager(){
        if (progressHandlerManager == null){
            progressHandlerManager = owner.getParallelProgressHandler();
        }
        return progressHandlerManager;
    }

    /**
     * Forwards the received byte count to the download's indicator unchanged. Events with no
     * ticket UUID, or for a ticket with no registered indicator, are ignored.
     */
    public void handleDownloadBytesSent(ClientEventDownloadBytesReceived downloadBytesReceived) {
        String downloadTicketUuid = downloadBytesReceived.getDownloadTicketUuid();
        if (downloadTicketUuid != null){
            ProgressIndicatorHandler progressHandler = getProgressHandlerManager().getProgressHandler(downloadTicketUuid);
            if (progressHandler != null){
                progressHandler.updateProgress(downloadBytesReceived.getBytesReceived());
            }
        }
    }

    /**
     * Ends the indicator for the ticket UUID exactly as the event carries it; unlike most handlers
     * here, the UUID is not checked first.
     */
    public void handleDownloadCancelled(ClientEventDownloadCancel downloadCancel) {
        getProgressHandlerManager().endProgress(downloadCancel.getDownloadTicketUuid());
    }

    /**
     * Marks the download as decrypting. The indicator is keyed by the UUID on the event's download
     * ticket.
     */
    public void handleDownloadFileDecryptionStarted(ClientEventFileDecryptionStarted fileDecryptionStarted) {
        IDownloadTicket downloadTicket = fileDecryptionStarted.getDownloadTicket();
        if (downloadTicket != null){
            String uuid = downloadTicket.getUuid();
            ProgressIndicatorHandler progressHandler = getProgressHandlerManager().getProgressHandler(uuid);
            if (progressHandler != null){
                log.debug("Setting stage to {}", ProgressIndicatorHandler.ProgressStage.DECRYPTING);
                progressHandler.setStage(ProgressIndicatorHandler.ProgressStage.DECRYPTING);
            }
        }
    }

    /**
     * Download and upload file-start events share handleFile, so both show the same current-file
     * line.
     */
    public void handleDownloadFileStarted(ClientEventDownloadFileStarted downloadFileStarted) {
        IDownloadTicket downloadTicket = downloadFileStarted.getDownloadTicket();
        handleFile(downloadFileStarted.getFile(), downloadTicket);
    }

    /**
     * Shows the file name and a human-readable size via bytesToString on the ticket's indicator,
     * using STATUS_UPLOADING_FILE for both directions. SneakyThrows lets an IOException from
     * Files.size, for example when the file is missing, escape unchecked to the caller. Nothing
     * happens if either argument is null or no indicator is registered.
     */
    @SneakyThrows
    private void handleFile(Path path, ITransferTicket ticket){
        if (ticket != null && path != null){
            String uuid = ticket.getUuid();
            String name = path.toFile().getName();
            String size = bytesToString(Files.size(path));
            ProgressIndicatorHandler progressHandler = getProgressHandlerManager().getProgressHandler(uuid);
            if (progressHandler != null) {
                progressHandler.setCurrentProgressInformation(name,
                        size,
                        true,
                        STATUS_UPLOADING_FILE);
            }
        }
    }

    /**
     * Ends the ticket's progress; a finished event with no ticket is ignored.
     */
    public void handleDownloadFinished(ClientEventDownloadFinished downloadFinished) {
        ITransferTicket downloadTicket = downloadFinished.getDownloadTicket();
        if (downloadTicket != null){
            String uuid = downloadTicket.getUuid();
            getProgressHandlerManager().endProgress(uuid);
        }
    }

    /**
     * Sets CONNECTION_PROBLEMS first and, when a delay precedes the retry, overwrites it with
     * CONNECTION_DELAY. A delay of 0 therefore leaves CONNECTION_PROBLEMS, and a delay of 5 ends
     * on CONNECTION_DELAY.
     */
    public void handleDownloadRetried(ClientEventDownloadRetried downloadRetried) {
        IDownloadTicket downloadTicket = downloadRetried.getDownloadTicket();
        if (downloadTicket != null){
            String uuid = downloadTicket.getUuid();
            int delayBeforeRetry = downloadRetried.getDelayBeforeRetry();
            ProgressIndicatorHandler progressHandler = getProgressHandlerManager().getProgressHandler(uuid);
            if (progressHandler != null) {
                log.debug("Setting stage to {}", CONNECTION_PROBLEMS);
                progressHandler.setStage(CONNECTION_PROBLEMS);
                if (delayBeforeRetry > 0){
                    log.debug("Setting stage to {}", CONNECTION_DELAY);
                    progressHandler.setStage(CONNECTION_DELAY);
                }
            }
        }
    }

    /**
     * Registers the indicator before looking it up, which is why the lookup just after can find
     * it. The ticket's committed bytes and planned length are then passed to startProgress. For a
     * resumed download with 400 of 1000 bytes committed, both numbers reach the indicator
     * together.
     */
    public void handleDownloadStarted(ClientEventDownloadStarted downloadStarted) {
        IDownloadTicket downloadTicket = downloadStarted.getDownloadTicket();
        if (downloadTicket != null){
            String uuid = downloadTicket.getUuid();
            getProgressHandlerManager().addProgressHandler(uuid, DOWNLOAD);
            ProgressIndicatorHandler.ProgressMode mode = DOWNLOAD;
            long bytesCommitted = downloadTicket.getBytesCommitted();
            long plannedContentLength = downloadTicket.getPlannedContentLength();
            ProgressIndicatorHandler progressHandler = getProgressHandlerManager().getProgressHandler(uuid);
            if (progressHandler != null) {
                progressHandler.startProgress(uuid, mode, bytesCommitted, plannedContentLength, true);
            }
        }
    }

    /**
     * Upload file starts reuse the same name-and-size display as downloads.
     */
    public void handleFileUploadStarted(ClientEventUploadFileStarted clientEventUploadFileStarted) {
        IUploadTicket uploadTicket = clientEventUploadFileStarted.getUploadTicket();
        handleFile(clientEventUploadFileStarted.getFile(), uploadTicket);
    }

    /**
     * Each finished segment advances the delivery's indicator by one unit. This matches
     * handleMergeStarted, which sets the total to the number of segments.
     */
    public void handleMergeSegmentFinished(ClientEventMergeSegmentFinished clientEventMergeSegmentFinished) {
        ProgressIndicatorHandler progressHandler =
                getProgressHandlerManager().getProgressHandler(
                clientEventMergeSegmentFinished.getDeliveryTicketUuid());

        if (progressHandler != null){
            progressHandler.updateProgress(1);
        }
    }

    /**
     * Switches to PROCESSING and sets the total to the segment count summed across all
     * deliverables. For example, deliverables with 3 and 4 segment plans give a total of 7, which
     * seven segment-finished events then fill.
     */
    public void handleMergeStarted(ClientEventMergePhaseStarted clientEventMergePhaseStarted) {
        ProgressIndicatorHandler progressHandler = getProgressHandlerManager().getProgressHandler(
                clientEventMergePhaseStarted.getDeliveryBuildPlan().getDownloadTicketUuid());

        if (progressHandler != null){
            progressHandler.setStage(PROCESSING);
            int i = 0;
            for (IDeliverableBuildPlan deliverableBuildPlan :
                    clientEventMergePhaseStarted.getDeliveryBuildPlan().getDeliverableBuildPlans()) {
                i += deliverableBuildPlan.getSegmentBuildPlans().size();
            }
            progressHandler.updateProgressTotal(i);
        }
    }

    /**
     * An acknowledged upload gets its indicator prepared here. Later upload events depend on this
     * registration, because they drop updates for tickets with no indicator.
     */
    public void handleUploadAcknowledged(ClientEventUploadAcknowledged clientEventUploadAcknowledged) {
        IUploadTicket uploadTicket = clientEventUploadAcknowledged.getUploadTicket();
        if (uploadTicket != null){
            prepareUploadProgressHandler(owner, uploadTicket);
        }
    }

    /**
     * Shows the registered file's name with a position such as "3/10", built from the current and
     * total file counts, under STATUS_REGISTERING_FILE.
     */
    public void handleUploadRegisterFile(ClientEventUploadFileRegistered clientEventUploadFileRegistered) {
        String uploadTicketUuid = clientEventUploadFileRegistered.getUploadTicketUuid();
        IFileNode fileNode = clientEventUploadFileRegistered.getFileNode();
        if (uploadTicketUuid != null && fileNode != null){
            String uuid = uploadTicketUuid;
            String name = fileNode.getName();
            ProgressIndicatorHandler progressHandler = getProgressHandlerManager().getProgressHandler(uuid);
            if (progressHandler != null) {
                progressHandler.setCurrentProgressInformation(name,
                        clientEventUploadFileRegistered.getCurrentFileCount() + "/" +
                        clientEventUploadFileRegistered.getAllFilesCount(),
                        true,
                        STATUS_REGISTERING_FILE);
            }
        }
    }

    /**
     * Byte updates are skipped once the indicator is flagged as canceled, so late transfer events
     * do not move a canceled bar. Each check repeats the lookup by UUID.
     */
    public void handleUploadBytesSent(ClientEventUploadBytesSent sent) {
        String uploadTicketUuid = sent.getUploadTicketUuid();
        if (uploadTicketUuid != null){
            if (getProgressHandlerManager().getProgressHandler(uploadTicketUuid) != null &&
                    !getProgressHandlerManager().getProgressHandler(uploadTicketUuid).isCanceled()) {
                getProgressHandlerManager().getProgressHandler(uploadTicketUuid)
                        .updateProgress(sent.getBytesUploaded());
            }
        }
    }

    /**
     * Ends the ticket's progress, then refreshes the share UI only when the ticket is an upload
     * ticket. Cancelled downloads leave the share UI untouched.
     */
    public void handleUploadCancelFinished(ClientEventUploadCancelFinished uploadCancelFinished) {
        ITransferTicket ticket = uploadCancelFinished.getTicket();
        if (ticket != null){
            String uuid = ticket.getUuid();
            getProgressHandlerManager().endProgress(uuid);

            if (ticket instanceof IUploadTicket){
                owner.updateShareUI();
            }
        }
    }

    /**
     * Ends progress for the event's upload UUID. Any indicator cleanup therefore happens when the
     * cancel is requested, and again when handleUploadCancelFinished runs.
     */
    public void handleUploadCancelled(ClientEventUploadCancel clientEventUploadCancel) {
        String uploadTicketUuid = clientEventUploadCancel.getUploadTicketUuid();
        getProgressHandlerManager().endProgress(uploadTicketUuid);
    }

    /**
     * Counts one loaded file, identified by its file UUID, on a live, non-canceled indicator. This
     * pairs with the total set by updateAmountOfFilesToLoad in handleUploadStarted.
     */
    public void handleUploadFileLoaded(ClientEventUploadFileLoaded uploadFileLoaded) {
        String uploadTicketUuid = uploadFileLoaded.getUploadTicketUuid();
        if (uploadTicketUuid != null){
            if (getProgressHandlerManager().getProgressHandler(uploadTicketUuid) != null &&
                    !getProgressHandlerManager().getProgressHandler(uploadTicketUuid).isCanceled()) {
                getProgressHandlerManager().getProgressHandler(uploadTicketUuid)
                        .increaseFileLoaded(uploadFileLoaded.getFileUuid());
            }
        }
    }

    /**
     * Drops the upload from the shared UploadProcessPool before ending its progress.
     */
    public void handleUploadFinished(ClientEventUploadFinished uploadFinished) {
        IUploadTicket uploadTicket = uploadFinished.getUploadTicket();
        if (uploadTicket != null){
            String uuid = uploadTicket.getUuid();
            UploadProcessPool.getInstance().removeUploadProcess(uploadTicket.getUuid());
            getProgressHandlerManager().endProgress(uuid);
        }
    }

    /**
     * A pause on an indicator already flagged as canceled is shown as CANCELED; otherwise it is
     * shown as PAUSED. That way a cancel that works by pausing the transfer displays correctly.
     */
    public void handleUploadPaused(ClientEventUploadPaused clientEventUploadPaused) {
        String uploadTicketUuid = clientEventUploadPaused.getUploadTicketUuid();
        if (getProgressHandlerManager().getProgressHandler(uploadTicketUuid) != null){
            if (getProgressHandlerManager().getProgressHandler(uploadTicketUuid).isCanceled()){
                getProgressHandlerManager().getProgressHandler(uploadTicketUuid)
                        .setStage(ProgressIndicatorHandler.ProgressStage.CANCELED);
            } else {
                getProgressHandlerManager().getProgressHandler(uploadTicketUuid)
                        .setStage(ProgressIndicatorHandler.ProgressStage.PAUSED);
            }
        }
    }

    /**
     * Unlike the download path, exactly one stage is set: CONNECTION_DELAY when the delay is
     * positive, otherwise CONNECTION_PROBLEMS.
     */
    public void handleUploadRetried(ClientEventUploadRetried clientEventUploadRetried) {
        IUploadTicket uploadTicket = clientEventUploadRetried.getUploadTicket();
        if (uploadTicket != null){
            String uuid = uploadTicket.getUuid();
            int delayBeforeRetry = clientEventUploadRetried.getDelayBeforeRetry();
            ProgressIndicatorHandler progressHandler =
                    getProgressHandlerManager().getProgressHandler(uuid);
            if (progressHandler != null){
                if (delayBeforeRetry > 0) {
                    progressHandler.setStage(CONNECTION_DELAY);
                } else {
                    progressHandler.setStage(CONNECTION_PROBLEMS);
                }
            }
        }
    }

    /**
     * Acts only on indicators that have left UNINITIALIZED. It sets the planned length as the
     * total before applying committed bytes, so resumed progress is measured against the full
     * size. The file-load count comes from the size of the ticket's file UUID list.
     */
    public void handleUploadStarted(ClientEventUploadStarted clientEventUploadStarted) {
        IUploadTicket uploadTicket = clientEventUploadStarted.getUploadTicket();
        if (uploadTicket != null){
            String uuid = uploadTicket.getUuid();
            ProgressIndicatorHandler progressHandler = getProgressHandlerManager().getProgressHandler(uuid);
            if (progressHandler != null &&
                    progressHandler.getStage() != UNINITIALIZED) {
                progressHandler.updateProgressTotal(uploadTicket.getPlannedContentLength());
                long bytesCommitted = uploadTicket.getBytesCommitted();
                progressHandler.updateAmountOfFilesToLoad(uploadTicket.getFileUuids().size());
                progressHandler.updateProgress(bytesCommitted);
            }
        }
    }

    /**
     * A starting event moves an initialized indicator to CONNECTION_PROBLEMS; uninitialized
     * indicators are left alone.
     */
    public void handleUploadStarting(ClientEventUploadStarting clientEventUploadStarting) {
        IUploadTicket uploadTicket = clientEventUploadStarting.getUploadTicket();
        if (uploadTicket != null){
            String uuid = uploadTicket.getUuid();
            ProgressIndicatorHandler progressHandler = getProgressHandlerManager().getProgressHandler(uuid);
            if (progressHandler != null &&
                    progressHandler.getStage() != UNINITIALIZED) {
                progressHandler.setStage(ProgressIndicatorHandler.ProgressStage.CONNECTION_PROBLEMS);
            }
        }
    }

    /**
     * Creates an indicator only when none is registered for the ticket, so repeated resume
     * permissions do not replace an existing one. The ticket is read without a null check.
     */
    public void handleUploadResumeAllowed(ClientEventUploadResumeAllowed clientEventUploadResumeAllowed) {
        IUploadTicket uploadTicket = clientEventUploadResumeAllowed.getUploadTicket();

        if (getProgressHandlerManager().getProgressHandler(uploadTicket.getUuid()) == null) {
            prepareUploadProgressHandler(owner, uploadTicket, true);
        }
    }
}
