package com.dravanix.service;

import com.dravanix.exception.transfer.TransferCacheLockedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IFileNode;
import com.dravanix.model.transfer.IUploadTicket;

import java.util.List;

/**
 * Upload ticket lifecycle as documented below. A ticket is created, then files and folders are
 * added, then it is committed; commit fails if the ticket was interrupted. An interrupted ticket
 * can be resumed, which sets incomplete files back to in progress, or cancelled, which marks them
 * interrupted and is final. cancelUpload fails on a ticket that was not interrupted.
 * deleteUploadTicket removes only the ticket and never the uploaded content. Resumability is
 * passed as a String in createUploadTicket and
 * findPausedShareUploadTicketsByLoggedInUserAndClient, not as a boolean. createUploadTicket
 * declares plain Exception, so callers must catch broadly. getBytesInTransfer can fail with
 * TransferCacheLockedException while the cache is locked.
 */
public interface IUploadService extends IService {

    /**
     * Add a file to the file in progress of the ticket.
     *
     * @param transferTicketUuid UUID of the ticket
     * @param file               File to be added to the ticket
     * @throws TransferException If the file could not be added because the ticket is uninitialized
     */
    void addFileToUploadTicket(String transferTicketUuid, IFileNode file) throws TransferException;

    /**
     * Add a folder to the upload ticket by either commiting its files or linking them
     * if they already exist.
     *
     * @param folderUuid UUID of the folder to add
     * @param ticketUuid UUID of the ticket
     */
    void addFolderToUploadTicket(String folderUuid, String ticketUuid);

    /**
     * Cancel an upload ticket, sets the affected files of the ticket to INTERRUPTED.
     * Can only be canceled if the ticket was in a paused/interrupted state before.
     * After canceling it, it can't be resumed anymore.
     *
     * @param transferTicketUuid UUID of the ticket
     * @throws TransferException If the ticket was not previously interrupted
     */
    void cancelUpload(String transferTicketUuid) throws TransferException;

    /**
     * Commit an upload ticket, sets the affected files of the ticket to COMPLETE.
     *
     * @param transferTicketUuid UUID of the ticket
     * @throws TransferException If the ticket was interrupted before
     */
    void commitUpload(String transferTicketUuid) throws TransferException;

    /**
     * Count the shares of which the upload is paused and which are from the current logged in tenant
     * @return the number of sesumable shares found
     */
    int countPausedResumableDeliverySharesByLoggedInUser();

    /**
     * Create an upload ticket.
     *
     * @param shareUuid        UUID of the share to upload to
     * @param totalFileCount   Amount of files to be added to this ticket
     * @param ticketResumeable Whether this upload is resumeable
     * @return {@link IUploadTicket}
     * @throws Exception For undefined behaviour
     */
    IUploadTicket createUploadTicket(String shareUuid, int totalFileCount, String ticketResumeable) throws Exception;

    /**
     * Delete an upload ticket forcefully.
     * This does NOT delete any content!
     *
     * @param transferTicketUuid UUID of the ticket
     */
    void deleteUploadTicket(String transferTicketUuid);

    /**
     * Find the upload tickets of the logged in user of which the upload is paused.
     *
     * @param ticketResumeable Whether the upload is resumeable
     * @return resumeable share found, otherwise an empty list
     */
    List<IUploadTicket> findPausedShareUploadTicketsByLoggedInUserAndClient(String ticketResumeable);

    /**
     * Load the {@link IUploadTicket} for an {@link IShare}
     *
     * @param shareUuid - The share to load the ticket from.
     * @return The {@link IUploadTicket} or null
     */
    IUploadTicket findUploadTicketByShareUuid(String shareUuid);

    /**
     * Fetch an ticket given by its uuid.
     *
     * @param transferTicketUuid UUID of the ticket
     * @return Instance of ITransferTicket found
     */
    IUploadTicket findUploadTicketByUuid(String transferTicketUuid);

    /**
     * Find the upload ticket of the file node.
     *
     * @param fileNodeUuid - Uuid of the node to find the upload entity for.
     * @return The upload ticket for the file or <i>null</i>.
     */
    IUploadTicket findUploadTicketByFileNodeUuid(String fileNodeUuid);

    /**
     * Get the number of bytes uploaded on a file to a transfer ticket for all segments.
     *
     * @param transferTicketUuid UUID of the ticket
     * @param fileUuid           UUID of the file
     * @return Count of bytes transferred
     * @throws TransferCacheLockedException If the cache is locked
     */
    long getBytesInTransfer(String transferTicketUuid, String fileUuid) throws TransferCacheLockedException;

    /**
     * Get the public key of a recipient in order to be able to authenticate his
     * upload ticket requests. This is necessary of course only for submit uploads.
     *
     * @param recipientUuid UUID of the recipient to get it from
     * @return Hexadecimal string representation of the public key
     */
    String getPublicKeyLockForRecipient(String recipientUuid);

    /**
     * Resume an upload ticket.
     * Will mark all incomplete files inside as In Progress again.
     *
     * @param transferTicketUuid UUID of the ticket
     * @return See IUploadTicket instance
     * @throws TransferException If ticket could not be resumed because
     *                           it was not interrupted before.
     */
    IUploadTicket resumeUpload(String transferTicketUuid) throws TransferException;

}
