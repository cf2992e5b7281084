/*
 * Runs one upload on a worker thread. It either starts a fresh upload of local files into a target
 * node or resumes an upload described by an existing upload ticket. run first needs the owner to
 * load the private key. It then gets an upload process, from the shared UploadProcessPool when
 * resuming or from createUploadProcessInstance, and notifies the optional callback around the
 * transfer. Failures are sorted by exception type and cause into paused, ended with a dialog, or
 * passed to the owner's exception handler. A paused transfer is parked in the pool under its
 * ticket uuid so a later resume can reuse the same process and callback.
 */
package com.dravanix.client.swing.progress;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.share.ShareUI;
import com.dravanix.exception.GlobalQuotaReachedException;
import com.dravanix.exception.RegistrationException;
import com.dravanix.exception.UploadPausedException;
import com.dravanix.exception.UploadTargetNotExistException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.exception.transfer.TransferQuotaExceededException;
import com.dravanix.file.strategy.IFileExistsStrategy;
import com.dravanix.model.INode;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.service.transfer.IUploadProcess;
import com.dravanix.service.transfer.http.IHttpUploadProcess;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.List;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.remoting.RemoteAccessException;

@Log4j2
public class ShareUploadAction implements Runnable, IShareTransferAction {

  private ShareUI owner;
  /**
   * files and target are set only by the first constructor and serve a fresh upload; ticket is set
   * only by the second and selects the resume path in run.
   */
  private List<File> files;
  private INode target;
  private IUploadTicket ticket;
  private IFileExistsStrategy fileExistsStrategy;
  /**
   * Optional, and every call on it is null-checked; on the resume path it is replaced by whatever
   * callback the pool holds for the ticket, which may be null.
   */
  @Setter
  private IUploadCallback callback;

  public ShareUploadAction(ShareUI owner, List<File> files, INode target, IFileExistsStrategy fileExistsStrategy) {
    this.owner = owner;
    this.target = target;
    this.files = files;
    this.fileExistsStrategy = fileExistsStrategy;
  }

  public ShareUploadAction(ShareUI owner, IUploadTicket ticket, IFileExistsStrategy fileExistsStrategy) {
    this.owner = owner;
    this.ticket = ticket;
    this.fileExistsStrategy = fileExistsStrategy;
  }

  @Override
  public void run() {
    // Without the private key loaded nothing is transferred, and the else branch shows the user a
    // cancel-upload error dialog instead.
    if (owner.loadPrivateKeyToClient()) {
      IUploadProcess process = null;
      try {
        if (ticket != null) {
          // A pooled process and callback exist only when an earlier run parked them after a
          // pause; otherwise a new process is created and bound to the ticket before resume is
          // called.
          callback = UploadProcessPool.getInstance().getCallback(ticket.getUuid());
          process = UploadProcessPool.getInstance().getUploadProcess(ticket.getUuid());
          if (process == null) {
            process = createUploadProcessInstance();
            process.setUploadTicket(ticket);
          }
          process.resume();
          if (callback != null) {
            callback.onUploadFinished(files);
          }
        } else {
          process = createUploadProcessInstance();
          // onUploadStart is called only on this fresh-upload path, before upload runs;
          // onUploadFinished follows only if upload returns without throwing.
          if (callback != null) {
            callback.onUploadStart(files);
          }
          process.upload(target.getUuid(), files.toArray(new File[0]), 20);
          if (callback != null) {
            callback.onUploadFinished(files);
          }
        }
      } catch (UploadPausedException upe) {
        log.warn("upload was paused", upe);
      } catch (TransferQuotaExceededException | GlobalQuotaReachedException te) {
        // Quota exceptions thrown directly leave the progress bar in the PAUSED stage instead of
        // ending it; process is still null here if the exception came before it was assigned.
        if (process != null) {
          String uuid = process.getUploadTicket().getUuid();
          owner.getParallelProgressHandler().getProgressHandler(uuid)
              .setStage(ProgressIndicatorHandler.ProgressStage.PAUSED);
        }
        owner.getExceptionHandler().handleException(te);
      } catch (TransferException te) {

        // When the transfer failed because it was paused, the process and callback are stored
        // under the ticket uuid, so the resume path above can fetch them and call resume.
        if (te.getCause() instanceof UploadPausedException) {
          UploadProcessPool.getInstance().putUploadProcess(process.getUploadTicketUuid(), process, callback);
        } else if ((Object) te.getCause() instanceof UploadTargetNotExistException) {
          // Target missing, local file missing and quota exceeded as causes each end the progress
          // bar and show an error dialog; the file-not-found text carries the cause's message, and
          // the quota text the required and allowed byte amounts.
          owner.getParallelProgressHandler().endProgress(process.getUploadTicketUuid());
          String message = Messages.LBL_SHARE_DIALOG_TARGET_NOT_EXIST;
          DialogFactory.errorMessage(Messages.LBL_SHARE_DIALOG_TARGET_NOT_EXIST_HEADER, message);
        } else if (te.getCause() instanceof FileNotFoundException) {
          owner.getParallelProgressHandler().endProgress(process.getUploadTicketUuid());
          String message = Messages.getMessage(Messages.LBL_SHARE_DIALOG_FILE_NOT_FOUND, te.getCause().getMessage());
          DialogFactory.errorMessage(Messages.LBL_SHARE_DIALOG_FILE_NOT_FOUND_HEADER, message);
        } else if (te.getCause() instanceof TransferQuotaExceededException) {
          TransferQuotaExceededException tqee = (TransferQuotaExceededException) te.getCause();
          owner.getParallelProgressHandler().endProgress(process.getUploadTicketUuid());
          String message =
              Messages.getMessage(Messages.LBL_SHARE_DIALOG_QUOTA_EXCEEDED, tqee.getRequiredTransferBytesFormatted(),
                                  tqee.getAllowedQuotaBytesFormatted());
          DialogFactory.errorMessage(Messages.LBL_UPLOAD_SIZE_EXCEEDED, message);
        } else {
          this.owner.getExceptionHandler().handleException(te);
          owner.getParallelProgressHandler().endProgress(process.getUploadTicketUuid());
        }
      } catch (RegistrationException re) {
        this.owner.getExceptionHandler().handleException(re);
        owner.getParallelProgressHandler().endProgress(process.getUploadTicketUuid());
      } catch (RemoteAccessException rae) {
        if (process != null) {
          owner.getParallelProgressHandler().endProgress(process.getUploadTicketUuid());
        }
        throw rae;
      } catch (Exception e) {
        this.owner.getExceptionHandler().handleException(e);
      }
    } else {
      String message = Messages.LBL_SHARE_DIALOG_CANCEL_UPLOAD;
      DialogFactory.errorMessage(Messages.LBL_SHARE_DIALOG_CANCEL_UPLOAD_HEADER, message);
    }
  }

  /**
   * Gets an upload service instance from the client and binds it to the share UI event scope and
   * to this action's file exists strategy before it is used.
   */
  private IUploadProcess createUploadProcessInstance() {
    IHttpUploadProcess serviceInstance = owner.getClient().getServiceInstance(IHttpUploadProcess.class);
    serviceInstance.setEventScope(ShareUI.EVENT_SCOPE);
    serviceInstance.setFileExistsStrategy(fileExistsStrategy);
    return serviceInstance;
  }

  /**
   * Hooks for the caller around an upload: onUploadStart fires only for new uploads,
   * onUploadFinished only after upload or resume completes normally.
   */
  public interface IUploadCallback {
    public void onUploadStart(Collection<File> files);

    public void onUploadFinished(Collection<File> files);
  }
}
