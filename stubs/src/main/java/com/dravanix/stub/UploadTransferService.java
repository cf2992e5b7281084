// Stands in for the product's server (not part of this project): IUploadTransferService, the ticket check of a server-side copy.
package com.dravanix.stub;

import com.dravanix.exception.transfer.TransferAuthorizationFailedException;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class UploadTransferService {

	private final TransferData data;

	/** Only the sender may transfer into his ticket, and only while it is neither cancelled nor committed. */
	public void authorizeTransferTicket(String ticketUuid) throws TransferAuthorizationFailedException {
		if (data.openUpload(ticketUuid) == null) {
			throw new TransferAuthorizationFailedException("Transfer to ticket " + ticketUuid + " is not authorized");
		}
	}
}
