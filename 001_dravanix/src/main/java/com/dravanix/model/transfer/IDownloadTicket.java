package com.dravanix.model.transfer;

import com.dravanix.model.IUser;

import java.util.Date;
import java.util.List;

public interface IDownloadTicket extends ITransferTicket {

	/** Relative paths of the empty folders inside the downloaded folders; never null. */
	List<String> getEmptyFolderPaths();

	/** The delivery downloaded, or null for a share download. */
	String getDeliveryUuid();

	int getTotalSegments();

	IUser getRecipient();

	Date getCommitDate();
}
