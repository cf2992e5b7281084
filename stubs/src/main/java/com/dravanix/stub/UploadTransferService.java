// Stands in for the product's server (not part of this project): IUploadTransferService, the ticket check of a server-side copy.
package com.dravanix.stub;

import com.dravanix.exception.transfer.TransferAuthorizationFailedException;
import com.dravanix.stub.TransferData.Upload;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class UploadTransferService {

	private final TransferData data;

	/** Only the sender may transfer into his ticket, and only while it is neither cancelled nor committed. */
	public void authorizeTransferTicket(String ticketUuid) throws TransferAuthorizationFailedException {
		Upload upload = data.upload(ticketUuid);
		if (upload == null || upload.isCancelled() || upload.getTicket().getState() >= TransferData.COMMITTED) {
			throw new TransferAuthorizationFailedException("Transfer to ticket " + ticketUuid + " is not authorized");
		}
	}
}
