/*
 * Records which segment index of which deliverable failed to upload, e.g. index 4 of d1 gives
 * "Upload of segment 4 of [d1] failed: " followed by the message.
 */
package com.dravanix.exception.upload;

import lombok.Getter;

@Getter
public class SegmentUploadFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String deliverableUuid;
	private final int index;

	public SegmentUploadFailedException(String deliverableUuid, int index, String message) {
		super("Upload of segment " + index + " of [" + deliverableUuid + "] failed: " + message);
		this.deliverableUuid = deliverableUuid;
		this.index = index;
	}
}
