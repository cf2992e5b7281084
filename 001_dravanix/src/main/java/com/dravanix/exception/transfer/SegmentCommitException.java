/*
 * Checked exception that keeps the failed segment's uuid, e.g. "Segment [s1] could not be
 * committed: " followed by the given reason.
 */
package com.dravanix.exception.transfer;

import lombok.Getter;

@Getter
public class SegmentCommitException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String segmentUuid;

	public SegmentCommitException(String segmentUuid, String message) {
		super("Segment [" + segmentUuid + "] could not be committed: " + message);
		this.segmentUuid = segmentUuid;
	}
}
