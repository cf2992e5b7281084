/*
 * Gathers per-segment upload failures into one TransferException whose message counts them.
 */
package com.dravanix.exception.upload;

import com.dravanix.exception.transfer.TransferException;

import java.util.List;

import lombok.Getter;

@Getter
public class MultiSegmentUploadFailedException extends TransferException {
	private static final long serialVersionUID = 1L;

	private final List<SegmentUploadFailedException> internalExceptions;

	public MultiSegmentUploadFailedException(List<SegmentUploadFailedException> internalExceptions) {
		// Two entries give "2 segment(s) failed to upload"; a null list throws
		// NullPointerException here.
		super(internalExceptions.size() + " segment(s) failed to upload");
		this.internalExceptions = internalExceptions;
	}
}
