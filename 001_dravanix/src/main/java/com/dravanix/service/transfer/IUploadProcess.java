package com.dravanix.service.transfer;

import com.dravanix.async.thread.IExceptionHandler;
import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.NoRecipientsForShareAvailableException;
import com.dravanix.exception.RegistrationException;
import com.dravanix.exception.ShareNameAlreadyExistsException;
import com.dravanix.exception.ShareNameIsReservedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.file.strategy.IFileExistsStrategy;
import com.dravanix.model.transfer.IUploadTicket;

import java.io.File;
import java.util.List;

/**
 * Interface which is used to describe the upload process.
 */
public interface IUploadProcess
    extends ITransferProcess
{
  /**
   * Will cancel the current process and tell the server to do so as well.<br>
   * This method has a synchronous behavior. The call will return, if canceled.
   * <p>
   * Calling this method directly after starting an upload may lead to corrupted files within the local cache please see
   * the {@link #prepareCancel()} which will wait for changes and then cancel.
   * 
   * @throws TransferException
   *           thrown if this process is not in progress, since there nothing to cancel.
   */
  public void cancel()
      throws TransferException;

  /**
   * Will search for paused or suspended transfer tickets on the server-side. Once found, these tickets can be used to
   * resume the uploads.
   * 
   * The cancelled uploads are not handled by this method.
   * 
   * @return the list of tickets
   */
  public List<IUploadTicket> findPausedUploadTickets();

  /**
   * The returns the tmp folder which is being used for constructing the upload zip of files.
   * 
   * @return the folder
   */
  public File getTmpFolder();

  /**
   * Returns the upload ticket.
   * 
   * @return the ticket, <code>null</code> if no one has been set or created.
   */
  public IUploadTicket getUploadTicket();

  /**
   * This will set the upload ticket of this even though if it has been created or not.
   * 
   * @param uploadTicket
   *          the ticket
   */
  public void setUploadTicket( IUploadTicket uploadTicket );

  /**
   * Returns the upload ticket uuid.
   * 
   * @return the ticket uuid, <code>null</code> if no one has been set or created.
   */
  public String getUploadTicketUuid();

  /**
   * Will set the upload ticket uuid of this even though if it has been created or not.
   * 
   * @param transferTicketUuid
   *          the uuid
   */
  public void setUploadTicketUuid( String transferTicketUuid );

  /**
   * Returns whether there will be done a cleanup of the segmented file creation after an upload finished successfully,
   * otherwise the construction of the upload zips will be lost.
   * 
   * @return <code>true</code>, if cleanup is enabled (default), otherwise <code>false</code>
   */
  public boolean isDeleteSegmentFilesAfterUpload();

  /**
   * Set's the flag if the construction of the upload zips will be removed after an upload finished successfully.
   * 
   * @param deleteSegmentFilesAfterUpload
   *          pass <code>true</code> to enable cleanup (default).
   */
  public void setDeleteSegmentFilesAfterUpload( boolean deleteSegmentFilesAfterUpload );

  /**
   * @return <code>true</code>, if the registration of new files to the server started and finished in some way
   *         (success, error, expiration).
   */
  public boolean isFileRegistrationFinished();

  /**
   * @return <code>true</code>, if the uploading of files finished in some way (success, error, expiration), otherwise
   *         <code>false</code>
   */
  public boolean isFinished();

  /**
   * @return <code>true</code>, if the uploading of files currently running, otherwise <code>false</code>
   */
  public boolean isInProgress();

  /**
   * Pause the current process, if not already paused.
   */
  public void pause();

  /**
   * This method prepares the process for canceling the upload.<br>
   * Typically next to calling the cancel option, you need to ensure that the registration of files is done.<br>
   * Therefore you per default have to check the {@link #isFileRegistrationFinished()} until it other wise, which it
   * might take a while. Afterwards you can cancel it.<br><br>
   * 
   * Take care about the cancel call: It might lead to corrupted files on the server-side, if you call to early.
   */
  public void prepareCancel();

  /**
   * Resumes a process, if it was paused.
   * 
   * @throws TransferException
   *           thrown if this process is not in progress, since there nothing to resume.
   */
  public void resume()
      throws TransferException;

  /**
   * If a exception occurs the caller may be interested jumping out (cancel the upload).
   * 
   * @param exceptionHandler
   *          the handler to notify about exceptions
   */
  public void setExceptionHandler( IExceptionHandler exceptionHandler );

  /**
   * Sets the file exists strategy.
   * <p/>
   * This is the strategy how to handle existing files within the upload process.
   *
   * @param fileExistStrategy
   *          the strategy
   */
  void setFileExistsStrategy( IFileExistsStrategy fileExistStrategy );

  /**
   * Will upload files by creating a good transfer-ticket.
   * <p>
   * One important field of the ticket is the fileName. This field will containing the name of the container zip file
   * which will contain all the supplied files. Depending on the fact if there are different kind of files or folder
   * with different properties (e.g. shared/unshared) you may want to select different types of files.
   * </p>
   * <p>
   * Examples:
   * 
   * <pre>
   * e.g. in case of one parent w/ file1, file2, file
   * upload(&quot;parent1&quot;, (file1, file2, file3), &lt;reasons&gt;);
   * </pre>
   * 
   * </p>
   * 
   * @param parentName
   *          the name of the new parent folder storing given files
   * @param files
   *          the array of files
   * @param reasons
   *          additional reasons for this upload
   * @return the ticket of this upload (which will also be pushed to the notify listeners).<br>
   *         Note: In case of sending a package with a container file which does not support transferring meta data, we
   *         enforce to create a sipper file which is uploaded afterwards. This file contain all the necessary
   *         information of selectorEntities to populate on the server. Nevertheless the returned ticket will have the
   *         original upload ticket containing the original filename which was planned to be uploaded in the first
   *         place.
   * @throws TransferException
   *           thrown if the files have errors
   * @throws RegistrationException
   *           this exception will be thrown, if a file registration error occurs
   */
  public IUploadTicket upload( String parentName,
                               File[] files,
                               int reasons )
      throws TransferException,
      RegistrationException;

  /**
   * Will upload files and then delivers them to the selected recipients.
   * <p/>
   * <b>Additional information are available @
   * {@link #upload(String, File[], int)}.</b>
   * 
   * @param files
   *          the array of files
   * @param reasons
   *          additional reasons for this upload
   * @param shareName
   *          the shares name
   * @param message
   *          the message to send with the email notification
   * @param recipients
   *          the list of recipients
   * @param expiration
   *          the expiration date
   * 
   * @return the ticket of this upload (which will also be pushed to the notify listeners)
   * @throws TransferException
   *           thrown if the uploading fails
   * @throws RegistrationException
   *           this exception will be thrown, if a file registration error occurs
   * @throws NoRecipientsForShareAvailableException
   *           thrown if no recipients are available for the share
   * @throws InviteUserToShareException
   *           thrown if inviting the supplied recipients fails
   * @throws ShareNameAlreadyExistsException
   *           thrown if the supplied share name already exists
   * @throws ShareNameIsReservedException
   *           in case of someone is using a reserved name
   */
  public IUploadTicket uploadAndDeliver( File[] files,
                                         int reasons,
                                         String shareName,
                                         String message,
                                         List<String> recipients,
                                         long expiration )
      throws TransferException,
      ShareNameAlreadyExistsException,
      InviteUserToShareException,
      RegistrationException,
      NoRecipientsForShareAvailableException,
      ShareNameIsReservedException;

}
