package com.dravanix.model.transfer;

import com.dravanix.model.IEntity;

/**
 * Common part of upload and download tickets: the planned and the committed bytes.
 */
public interface ITransferTicket extends IEntity {

	int getSecurityLevel();

	long getPlannedContentLength();

	long getBytesCommitted();
}
