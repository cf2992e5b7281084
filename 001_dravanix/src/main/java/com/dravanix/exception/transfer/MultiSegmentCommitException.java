/*
 * Gathers per-segment commit failures into one TransferException whose message counts them.
 */
package com.dravanix.exception.transfer;

import java.util.List;

import lombok.Getter;

@Getter
public class MultiSegmentCommitException extends TransferException {
	private static final long serialVersionUID = 1L;

	private final List<SegmentCommitException> segmentCommitExceptions;

	public MultiSegmentCommitException(List<SegmentCommitException> segmentCommitExceptions) {
		// Three failures give "3 segment(s) could not be committed"; a null list throws
		// NullPointerException here.
		super(segmentCommitExceptions.size() + " segment(s) could not be committed");
		this.segmentCommitExceptions = segmentCommitExceptions;
	}
}
