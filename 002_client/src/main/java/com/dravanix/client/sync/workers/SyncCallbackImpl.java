/*
 * Implements the synchronization callbacks a worker uses to ask the user for decisions. The
 * confirmation methods show a Swing dialog through invokeAndWait, read its flags and map them to a
 * status enum, with CANCEL on any failure. resolveConflicts walks the resolution queue in order,
 * shows a conflict dialog for each conflicting entry or reuses an apply-for-all answer, writes the
 * choice into the entry's indexed status, and fails as soon as an entry is left as BOTH_CREATED or
 * BOTH_UPDATED. The message methods build HTML-escaped error text for DialogFactory.
 */
package com.dravanix.client.sync.workers;

import com.dravanix.async.thread.IExceptionHandler;
import com.dravanix.client.Messages;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.sync.dialogs.FileConflictParams;
import com.dravanix.client.sync.dialogs.SyncFileConflictDialog;
import com.dravanix.client.sync.dialogs.SyncFileConflictDialog.ResolutionResult;
import com.dravanix.client.sync.dialogs.SyncShareDownloadFileDialog;
import com.dravanix.client.sync.dialogs.SyncShareRunLocalFileDialog;
import com.dravanix.client.sync.exception.NoShareWorkspaceDefinedException;
import com.dravanix.client.sync.filesystem.LocalFile;
import com.dravanix.client.sync.resolution.queue.ISyncResolutionQueue;
import com.dravanix.client.sync.resolution.queue.SyncQueueEntry;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryIndexedStatus;
import com.dravanix.client.sync.status.SyncStatusUtil;
import com.dravanix.model.IFileNode;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.text.StringEscapeUtils;

/**
 * SyncCallbackImpl class handles and unifies synchronization callbacks
 *
 */
@Log4j2
public class SyncCallbackImpl implements ISyncCallback {
    /**
     * Counts conflicting entries from currentIndex to the end; a negative index is clamped to 0,
     * and an index at or past the size gives 0. For a queue whose entries 1, 3 and 4 conflict,
     * resolveConflicts passes 2 while on entry 1 and the count is 2.
     */
    private int calculateRemainingConflictCount(List<SyncQueueEntry> queue, int currentIndex) {
        int remaining = 0;
        for (int i = Math.max(0, currentIndex); i < queue.size(); ++i) {
            if (SyncStatusUtil.isInConflict(queue.get(i).getIndexedStatus())) {
                ++remaining;
            }
        }

        return remaining;
    }

    @Override
    public DownloadConfirmationStatus confirmDownload(final LocalFile file, final IExceptionHandler exceptionHandler) {
        try {
            final SyncShareDownloadFileDialog downloadDialog = new SyncShareDownloadFileDialog(file.getAbsolutePath());
            // invokeAndWait blocks this worker until setVisible returns on the event dispatch
            // thread, so the dialog's flags can be read right after.
            SwingUtilities.invokeAndWait(() -> downloadDialog.setVisible(true));

            // Cancel is checked first, so it wins if the dialog also reports do-not-ask-again.
            if (downloadDialog.isCanceled())
                return DownloadConfirmationStatus.CANCEL;

            if (downloadDialog.doNotAskAgain())
                return DownloadConfirmationStatus.DO_NOT_ASK_AGAIN;

        } catch (Exception e) {
            // Any failure, including an interrupted or failed invokeAndWait, is reported through
            // the handler and treated as a cancel.
            exceptionHandler.handleException(new RuntimeException("Failed to run the file download dialog.", e));
            return DownloadConfirmationStatus.CANCEL;
        }

        return DownloadConfirmationStatus.IGNORE;
    }

    @Override
    public SingleFileOpenConfirmationStatus confirmOpenSingleFile(final LocalFile file,
        final IExceptionHandler exceptionHandler) {
        try {
            final SyncShareRunLocalFileDialog confirmOpenSingleFileDialog = new SyncShareRunLocalFileDialog(
                file.getAbsolutePath());
            SwingUtilities.invokeAndWait(() -> confirmOpenSingleFileDialog.setVisible(true));

            // Same order as confirmDownload: cancel wins over the download choice, and with
            // neither flag the result is IGNORE.
            if (confirmOpenSingleFileDialog.isCanceled())
                return SingleFileOpenConfirmationStatus.CANCEL;

            if (confirmOpenSingleFileDialog.downloadRemoteFile())
                return SingleFileOpenConfirmationStatus.DOWNLOAD_REMOTE_FILE;

        } catch (Exception e) {
            exceptionHandler.handleException(new RuntimeException("Failed to run the open local file dialog.", e));
            return SingleFileOpenConfirmationStatus.CANCEL;
        }

        return SingleFileOpenConfirmationStatus.IGNORE;
    }

    /**
     * Look for conflicting share entries and let the user resolve them
     *
     * @param syncResolutionQueue input conflict entries
     * @param exceptionHandler exception handler
     * @param thisThread current thread
     * @param uiCallback ui callback like a dialog box
     * @param oldPrefix old path prefix
     * @param newPrefix new path prefix
     * @return true if conflicts were fixed, false otherwise
     * @throws NoShareWorkspaceDefinedException thrown if there is no access to a share
     */
    @Override
    public boolean resolveConflicts(ISyncResolutionQueue syncResolutionQueue, final IExceptionHandler exceptionHandler,
        final FileSynchronizingThread thisThread, final ISyncUICallback uiCallback, String oldPrefix, String newPrefix)
        throws NoShareWorkspaceDefinedException {
        log.info("Resolving conflicts...");

        // The queue is read once, and the statuses chosen below are set on these entry objects
        // through setIndexedStatus.
        final List<SyncQueueEntry> syncQueue = syncResolutionQueue.getAll();

        // Holds an apply-for-all answer; once set, every later conflict takes it without a dialog.
        ResolutionResult prevResult = null;
        for (int i = 0; i < syncQueue.size(); ++i) {
            SyncQueueEntry entry = syncQueue.get(i);
            SyncQueueEntryIndexedStatus status = entry.getIndexedStatus();
            if (SyncStatusUtil.isInConflict(status)) {
                log.info("conflict in share sync detected");
                // A conflict needs a uiCallback that is itself a Swing Component to parent the
                // dialog; a null callback, or one such as SingleFileOpenUICallback that only holds
                // a component, makes the method log the entry and throw IllegalStateException.
                if (uiCallback == null || !Component.class.isAssignableFrom(uiCallback.getClass())) {
                    log.error("Cannot resolve conflict. uiCallback is {}",
                        ClassUtils.getSimpleName(uiCallback, "not defined"));
                    log.info("Current entry is in conflict: node {} - file {}", entry.getNode(), entry.getFile());
                    log.info("Current entry is in conflict: node name [{}] file path [{}] file modified date {}]",
                        entry.getNode().getName(), entry.getFile().getAbsolutePath(), entry.getFile().getLastModified());
                    throw new IllegalStateException(
                        "Unexpected conflict resolution: parent control is not defined and sync status is: "
                            + status);
                }
                try {
                    // Wait until an open confirmation dialog is closed
                    while (uiCallback.getConfirmationDialogShown()) {
                        // Polls every 100 ms; an interrupt is logged and the flag set again, and
                        // the loop keeps polling while the dialog is shown.
                        try {
                            TimeUnit.MILLISECONDS.sleep(100);
                        } catch (final InterruptedException ex) {
                            log.error("Exception on waiting for dialog close.", ex);
                            // restore the thread's interrupted status
                            Thread.currentThread().interrupt();
                        }
                    }

                    if (thisThread.isCanceled()) {
                        // the current task has been canceled
                        return false;
                    }

                    ResolutionResult userSelection = null;
                    if (prevResult != null) {
                        userSelection = prevResult;
                    } else {
                        // Passing i + 1 leaves out the current entry, so the dialog shows how many
                        // conflicts follow it.
                        int remainingConflicts = calculateRemainingConflictCount(syncQueue, i + 1);

                        // Run the sync file conflict dialog for the current file entry
                        final String shownFileName = entry.getFile().isExists() ? entry.getFile().getAbsolutePath()
                            : newPrefix + entry.getFile().getAbsolutePath().substring(oldPrefix.length());
                        // When the local file does not exist, the shown name swaps oldPrefix for
                        // newPrefix: oldPrefix /a, path /a/x.txt and newPrefix /b give /b/x.txt.
                        // The node's remote size and date come from casting it to IFileNode.
                        FileConflictParams conflictParams = new FileConflictParams(shownFileName,
                            entry.getFile().getSize(), entry.getFile().getLastModified(),
                            ((IFileNode) entry.getNode()).getContentLength(),
                            ((IFileNode) entry.getNode()).getLastModified());

                        // Always a Component here, because the check at the top of the conflict
                        // branch throws otherwise.
                        Component uiComponent = null;
                        if (Component.class.isAssignableFrom(uiCallback.getClass())) {
                            uiComponent = (Component) uiCallback;
                        }

                        final SyncFileConflictDialog conflictResolution = new SyncFileConflictDialog(uiComponent,
                            conflictParams, remainingConflicts);
                        conflictResolution.setCallback(thisThread);
                        // Exceptions thrown while showing the dialog are logged and passed to the
                        // handler when one is given; the result is still read afterwards.
                        SwingUtilities.invokeAndWait(() -> {
                            try {
                                conflictResolution.setVisible(true);
                            } catch (Exception e2) {
                                log.info("Unable to start conflict resolution dialog.", e2);
                                if (exceptionHandler != null) {
                                    exceptionHandler.handleException(e2);
                                }
                            }
                        });
                        userSelection = conflictResolution.getResolutionResult();
                        // Only an apply-for-all choice is remembered; otherwise the next conflict
                        // opens a new dialog.
                        if (conflictResolution.isApplyForAll()) {
                            prevResult = userSelection;
                        }
                    }
                    // Any other selection, such as null, leaves the entry's status unchanged for
                    // the check below.
                    if (userSelection == ResolutionResult.KEEP_LOCAL_FILE) {
                        entry.setIndexedStatus(SyncQueueEntryIndexedStatus.LOCAL_UPDATED_MANUALLY_RESOLVED);
                    } else if (userSelection == ResolutionResult.KEEP_REMOTE_FILE) {
                        entry.setIndexedStatus(SyncQueueEntryIndexedStatus.REMOTE_UPDATED_MANUALLY_RESOLVED);
                    }
                } catch (Exception err) {
                    // A failed dialog is only logged; the loop goes on to the status check for
                    // this entry.
                    log.error("Unable to resolve a file conflict. Conflict resolution dialog failed.", err);
                }
            }

            // Runs for every entry, conflicting or not: the first one still BOTH_CREATED or
            // BOTH_UPDATED ends the method with false and leaves later entries untouched. An empty
            // queue gives true.
            SyncQueueEntryIndexedStatus resultStatus = entry.getIndexedStatus();
            if (resultStatus == SyncQueueEntryIndexedStatus.BOTH_CREATED
                || resultStatus == SyncQueueEntryIndexedStatus.BOTH_UPDATED) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void showInvalidFilenameMessage(String filename) {
        // The filename is HTML-escaped so characters such as < or & become entities before being
        // placed into the message pattern.
        String errorMessage = String.format(Messages.MSG_SYNC_EXCLUDED_FROM_SYNCHRONIZATION, StringEscapeUtils.escapeHtml4(filename));
        DialogFactory.errorMessage(Messages.MSG_SYNC_EXCLUDED_FROM_SYNCHRONIZATION_TITLE, errorMessage);
    }

    @Override
    public void showInvalidFilePathsMessage(List<String> invalidFilePaths) {
        // Each path is escaped and formatted with the per-path pattern, then all are joined with
        // newlines; two paths give line one, a newline, then line two.
        String errorMessageList = String.join("\n",
            invalidFilePaths.stream()
                .map(filePath -> String.format(Messages.MSG_SYNC_FILENAME_WITH_FORBIDDEN_CHARACTERS_PATTERN, StringEscapeUtils.escapeHtml4(filePath)))
                .collect(Collectors.toCollection(() -> new ArrayList<>(invalidFilePaths.size()))).toArray(new String[0])
        );

        // Newlines become <br> only after the outer format, so both the joined list and any
        // newline in the outer message break lines.
        String errorMessage = String
            .format(Messages.MSG_SYNC_FILENAME_WITH_FORBIDDEN_CHARACTERS, errorMessageList)
            .replaceAll("\\n", "<br>");

        DialogFactory.errorMessage(Messages.MSG_SYNC_FILENAME_WITH_FORBIDDEN_CHARACTERS_TITLE, errorMessage);
    }
}
