package com.dravanix.content;

/**
 * A segment of a file in an upload: its ticket, file (deliverable), index and the hash of the bytes sent.
 */
public interface IClientSegmentContentReference extends IContentReference {

	String getUploadTicketUuid();

	String getDeliverableUuid();

	int getIndex();

	String getTransferHash();
}
