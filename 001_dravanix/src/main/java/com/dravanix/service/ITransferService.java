package com.dravanix.service;

import com.dravanix.exception.transfer.TransferAuthorizationFailedException;

/**
 * Refusal is signalled only by TransferAuthorizationFailedException, so a normal return means
 * authorized. Subinterfaces that add methods, such as IUploadTransferService, are no longer
 * functional interfaces.
 */
@FunctionalInterface
public interface ITransferService extends IService {

    /**
     * Authorize a transfer ticket request for the current user.
     * Will throw an exception if the user is not authorized,
     * does nothing otherwise.
     *
     * @param ticketUuid UUID of the ticket
     */
    void authorizeTransferTicket(String ticketUuid) throws TransferAuthorizationFailedException;

}
