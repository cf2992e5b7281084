package com.dravanix.content;

import java.nio.file.Path;

import lombok.Getter;

/**
 * A segment file written by the splitter for an upload. The length is the plaintext length of the
 * segment; the transfer hash is the hash of the file bytes.
 */
@Getter
public class ClientSegmentContentReferenceImpl extends FileContentReference implements IClientSegmentContentReference {

	private static final long serialVersionUID = 1L;

	private final String transferHash;
	private final int index;
	private final String uploadTicketUuid;
	private final String deliverableUuid;

	public ClientSegmentContentReferenceImpl(Path segmentPath, String transferHash, long length, int index, String uploadTicketUuid,
			String deliverableUuid) {
		super(segmentPath, length);
		this.transferHash = transferHash;
		this.index = index;
		this.uploadTicketUuid = uploadTicketUuid;
		this.deliverableUuid = deliverableUuid;
	}

	@Override
	public String toString() {
		return super.toString() + " ticket " + uploadTicketUuid + ", file " + deliverableUuid + ", index " + index + ", hash " + transferHash;
	}
}
