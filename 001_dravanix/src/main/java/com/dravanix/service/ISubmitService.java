package com.dravanix.service;

import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.LicensedNumberOfSharesExceededException;
import com.dravanix.exception.ShareNameAlreadyExistsException;
import com.dravanix.exception.ShareNameIsReservedException;
import com.dravanix.exception.ShareNameNotAllowedException;
import com.dravanix.model.ISubmitBox;
import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.model.transfer.IUploadTicket;

import java.util.Collection;

/**
 * createSubmitShare declares the four checked exceptions of IShareService.saveShare plus
 * InviteUserToShareException, and is documented to return null instead of a UUID when
 * unsuccessful. Both the exceptions and a null result need handling. createSubmitTicket takes
 * resumability as a boolean, unlike the String used in IUploadService.
 */
public interface ISubmitService extends IService {

    /**
     * Create a new share for a submit box.
     * The share will be saved in the database and able to be uploaded to.
     *
     * @param shareName the name of the share to create
     * @return the uuid of the created share if successful, otherwise null
     */
    String createSubmitShare(String shareName) throws ShareNameAlreadyExistsException, ShareNameIsReservedException, InviteUserToShareException, ShareNameNotAllowedException, LicensedNumberOfSharesExceededException;

    /**
     * Save a entry for the upload. Will create an UPLOADTICKET that can be started.
     *
     * @param submitBoxUuid - UUID of the submit box to start the upload for.
     * @param submitterEmail - Optional email value from the submitter to forward the audit log to.
     * @param isResumable - Flag if the upload can be paused.
     * @param saveEmailForAuditLog - Flag if the given mail should be added to the audit log of the created share.
     * @return {@link IUploadTicket} for the upload.
     */
    IUploadTicket createSubmitTicket(String submitBoxUuid, String submitterEmail, boolean isResumable, boolean saveEmailForAuditLog);

    /**
     * Finds a submit box by its name and checks the active user's access.
     *
     * @param name the name of the submit box possibly not unique
     * @return {@link ISubmitBox} or <i>null</i>
     * @see ISubmitService#findSubmitBoxAndCheckRoleByUuid
     */
    ISubmitBox findSubmitBoxAndCheckRoleByName(String name);

    /**
     * Finds a submit box by its uuid and checks the active user's access.
     * The submitbox can only be found if it is not expired and NOT a traceable file submit box.
     *
     * @param uuid     the uuid of the submit box
     * @return {@link ISubmitBox} or <i>null</i>
     * @see ISubmitService#findSubmitBoxAndCheckRoleByName
     */
    ISubmitBox findSubmitBoxAndCheckRoleByUuid(String uuid);

    /**
     * Fetch an existing submit ticket from the repository.
     *
     * @param submitTicketUuid UUID of the ticket.
     * @return found {@link ISubmitTicket}
     */
    ISubmitTicket findSubmitTicketByUuid(String submitTicketUuid);

    /**
     * Returns a Collection of Strings rather than a boolean, so callers inspect its contents
     * instead of testing a single flag.
     */
    Collection<String> checkSubmitBoxIsUsable(ISubmitBox submitBox);

}
