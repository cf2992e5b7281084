package com.dravanix.model.transfer;

import com.dravanix.model.IUser;

import java.util.List;

/**
 * State: below 7 files are being registered, 7 and up registered, 10 resumed, 20/30 finished.
 */
public interface IUploadTicket extends ITransferTicket {

	int getState();

	boolean isPaused();

	String getTargetFolderUuid();

	/** The uuids of the ticket's files in upload order. */
	List<String> getFileUuids();

	long getAuthorizedContentLength();

	IUser getSender();

	Long getCreatedDate();
}
