/*
 * Static entry points that turn share UI requests into background transfer actions and restore
 * transfers left paused. Downloads choose a file exists strategy from an overwrite flag, or from
 * the saved download state when resuming, and run a ShareDownloadAction on the shared ThreadPool.
 * Uploads run a ShareUploadAction the same way, but only after a sub-node limit check. Upload
 * progress handlers are registered with the owner's parallel progress handler under the ticket
 * uuid and started from the ticket's committed and planned byte counts. The restore methods query
 * the server for paused tickets and publish client events so the UI shows each of them.
 */
package com.dravanix.client.swing.progress;

import com.dravanix.async.ThreadPool;
import com.dravanix.client.Messages;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.impl.ClientEventDownloadStarted;
import com.dravanix.client.event.impl.ClientEventUploadPaused;
import com.dravanix.client.event.impl.ClientEventUploadStarted;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.dialog.generic.MessageDialogType;
import com.dravanix.client.swing.share.ShareUI;
import com.dravanix.file.strategy.IFileExistsStrategy;
import com.dravanix.model.IFileNode;
import com.dravanix.model.INode;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.service.IDownloadService;
import com.dravanix.service.IShareService;
import com.dravanix.service.transfer.IUploadProcess;
import com.dravanix.service.transfer.http.IHttpUploadProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.security.access.AccessDeniedException;

/**
 * This class manages any type of progress of upload and download
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Log4j2
public class TransferManager {

  /**
   * overwriteAlways selects the temporary-file overwrite strategy and also turns on silent
   * overwrite and running the file after download; otherwise existing files are handled by
   * DownloadFileExistsStrategy.
   */
  public static void startFileDownloading(ShareUI owner, Set<INode> nodes, String targetFolder, boolean overwriteAlways) {
    IFileExistsStrategy fileExistsStrategy = null;

    if (overwriteAlways) {
      fileExistsStrategy = new OverwriteTemporaryFileStrategy();
    } else {
      fileExistsStrategy = new DownloadFileExistsStrategy();
    }

    ShareDownloadAction sda = new ShareDownloadAction(owner, nodes, targetFolder, fileExistsStrategy);

    if (overwriteAlways) {
      sda.setOverwriteFilesSilently(true);
      sda.setRunFileAfterDownloading(true);
    }

    ThreadPool.INSTANCE.execute(sda);
  }

  /**
   * Shorthand for a new upload, which registers the handler as not resumed and leaves the status
   * text empty.
   */
  public static void prepareUploadProgressHandler(ShareUI owner, IUploadTicket ticket) {
    prepareUploadProgressHandler(owner, ticket, false);
  }

  public static void prepareUploadProgressHandler(ShareUI owner, IUploadTicket ticket, boolean resumed) {

    String ticketUuid = ticket.getUuid();
    // Registration has to come first, because the handler fetched by uuid at the end of this
    // method is the one added here.
    owner.getParallelProgressHandler().addProgressHandler(ticketUuid, ProgressIndicatorHandler.ProgressMode.UPLOAD,
                                                          resumed);

    ProgressIndicatorHandler.ProgressMode mode = ProgressIndicatorHandler.ProgressMode.UPLOAD;
    long value = ticket.getBytesCommitted();
    long maxValue = ticket.getPlannedContentLength();

    // statusbar info text
    StringBuilder info = new StringBuilder();

    // For resumed uploads the status text lists the files the server still reports as incomplete,
    // comma separated: a.txt then b.pdf gives "a.txt, b.pdf".
    if (resumed) {
      IShareService service = owner.getClient().getServiceInstance(IShareService.class);
      List<IFileNode> fileNodes = service.findAllNotCompletelyUploadedFilesOfTransferTicket(ticketUuid);
      for (IFileNode iFileNode : fileNodes) {
        info.append(info.toString().equals("") ? iFileNode.getName() : ", " + iFileNode.getName());
      }
    }

    // The bar starts at the committed bytes out of the planned content length, so a ticket with
    // 400 of 1000 bytes committed begins at 400 of 1000.
    owner.getParallelProgressHandler().getProgressHandler(ticketUuid).startProgress(ticketUuid, mode, value,
                                                                                    maxValue, true, info.toString());
  }

  /**
   * Does nothing for a null ticket or for a saved state without a target folder, and only logs a
   * warning when no state was saved for the ticket; the saved run-on-completion flag plays the
   * role of overwriteAlways in startFileDownloading.
   */
  public static void resumeFileDownloading(ShareUI owner, IDownloadStateManager stateManager, IDownloadTicket ticket) {

    if (ticket != null) {
      IDownloadState state = stateManager.getState(ticket.getUuid());
      if (state != null) {
        String targetFolder = state.getTargetFolder();
        if (targetFolder != null) {
          IFileExistsStrategy fileExistsStrategy = null;

          if (state.isRunOnCompletion()) {
            fileExistsStrategy = new OverwriteTemporaryFileStrategy();
          } else {
            fileExistsStrategy = new DownloadFileExistsStrategy();
          }
          ShareDownloadAction sDA = new ShareDownloadAction(owner, stateManager, ticket, targetFolder, fileExistsStrategy);

          if (state.isRunOnCompletion()) {
            sDA.setOverwriteFilesSilently(true);
            sDA.setRunFileAfterDownloading(true);
          }

          ThreadPool.INSTANCE.execute(sDA);
        }
      } else {
        log.warn("Unable to find download state and restore the download for download ticket [{}]", ticket.getUuid());
      }
    }
  }

  /**
   * Loads all existing paused UploadTickets and restores the progressbar
   * accordingly.
   */
  public static void restorePausedUploads(ShareUI owner, IClientEventPublisher eventPublisher) {
    // One strategy instance is set on every process configured here, so an answer remembered in
    // its dialog is shared by them.
    UploadFileExistsStrategy fileExistsStrategy = new UploadFileExistsStrategy();
    IHttpUploadProcess process = owner.getClient().getServiceInstance(IHttpUploadProcess.class);
    process.setEventScope(ShareUI.EVENT_SCOPE);
    process.setFileExistsStrategy(fileExistsStrategy);
    List<IUploadTicket> tickets;
    try {
      tickets = process.findPausedUploadTickets();
    } catch (AccessDeniedException e) {
      log.warn("Could not access paused upload tickets, because the user does not have sufficient rights.", e);
      tickets = new ArrayList<>();
    }
    log.info("Found #{} paused upload tickets. Firing the events to restore the progressbar for the upload", tickets
        .size());

    tickets.forEach(ticket -> {
      // A handler is prepared only when none exists for the uuid yet, so a ticket whose bar is
      // already shown does not get a second one.
      if (owner.getParallelProgressHandler().getProgressHandler(ticket.getUuid()) == null) {
        log.info("Preparing progress upload handler for ticket [{}]", ticket.getUuid());
        prepareUploadProgressHandler(owner, ticket, true);
      }

      // Started is published before paused, so listeners first see the upload and then its paused
      // state.
      eventPublisher.publish(new ClientEventUploadStarted(ShareUI.EVENT_SCOPE, ticket));
      eventPublisher.publish(new ClientEventUploadPaused(ShareUI.EVENT_SCOPE, ticket.getUuid()));
      IUploadProcess process2 = owner.getClient().getServiceInstance(IHttpUploadProcess.class);
      process2.setFileExistsStrategy(fileExistsStrategy);
      process2.setUploadTicket(ticket);
    });
  }

  /**
   * Loads all existing paused DownloadTickets and restores the progressbar
   * accordingly.
   */
  public static void restorePausedDownloads(ShareUI owner, IDownloadStateManager stateManager,
                                            IClientEventPublisher eventPublisher) {
    // Paused tickets are looked up for the logged-in user and this client's identifier; a null
    // list or null entries are skipped, and each ticket is announced as started before
    // resumeFileDownloading restarts it.
    IDownloadService downloadService = owner.getClient().getServiceInstance(IDownloadService.class);
    List<IDownloadTicket> tickets = downloadService.findPausedShareDownloadTicketsByLoggedInUserAndClient(owner
        .getClient().getClientIdentifier());
    if (tickets != null) {
      for (IDownloadTicket downloadTicket : tickets) {
        if (downloadTicket != null) {
          eventPublisher.publish(new ClientEventDownloadStarted(ShareUI.EVENT_SCOPE, downloadTicket));
          TransferManager.resumeFileDownloading(owner, stateManager, downloadTicket);
        }
      }
    }
  }

  public static void startFileUploading(final ShareUI owner, final List<File> files, final INode target,
                                        final ShareUploadAction.IUploadCallback callback,
                                        final int targetNodeSubNodeLimit) {
    // The upload is denied when existing children plus new items exceed the limit: 95 children and
    // 10 files against a limit of 100 gives 105 > 100, so the error dialog shows and nothing is
    // uploaded; 90 children would give exactly 100 and be allowed.
    int uploadItemSize = files.size();
    int targetNodeSize = owner.getService().findChildren(target).size();
    boolean container = targetNodeSize + uploadItemSize > targetNodeSubNodeLimit;

    if (container) {
      String message = String.format(Messages.MSG_UPLOAD_DENIED_LIMIT_WITH_FILE_REACHED, uploadItemSize,
                                     targetNodeSubNodeLimit, targetNodeSize);
      DialogFactory.createModalMessageTypeDialog(Messages.LBL_UPLOAD_DENIED_LIMIT_REACHED, message,
                                                 MessageDialogType.ERROR);
    } else {
      IFileExistsStrategy fileExistsStrategy = new UploadFileExistsStrategy();
      final ShareUploadAction sua = new ShareUploadAction(owner, files, target, fileExistsStrategy);
      sua.setCallback(callback);

      ThreadPool.INSTANCE.execute(sua);
    }
  }

  /**
   * No callback is set here; on the resume path ShareUploadAction takes the callback stored in
   * UploadProcessPool for the ticket, if there is one.
   */
  public static void resumeFileUploading(final ShareUI owner, IUploadTicket ticket) {
    IFileExistsStrategy fileExistsStrategy = new UploadFileExistsStrategy();
    final ShareUploadAction sua = new ShareUploadAction(owner, ticket, fileExistsStrategy);

    ThreadPool.INSTANCE.execute(sua);
  }
}
