package com.dravanix.util;

import com.dravanix.io.FileSplitter;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class SegmentUtil {

	/** Segment size of the fixed-size splitter (file.segment.FileSplitter): 5 MiB. */
	private static final long FIXED_SEGMENT_SIZE = 5242880L;

	/** Number of segments of blocksPerSegment blocks of 1024 bytes that the bytes fill, the last one maybe partly (0 bytes: none). */
	public static int calculateNumberOfSegments(long bytes, int blocksPerSegment) {
		return (int) ceilDiv(bytes, (long) blocksPerSegment * FileSplitter.DEFAULT_BLOCK_SIZE);
	}

	/** Number of 5 MiB segments for the length. */
	public static long calculateSegmentCount(long length) {
		return ceilDiv(length, FIXED_SEGMENT_SIZE);
	}

	private static long ceilDiv(long bytes, long segmentSize) {
		return (bytes + segmentSize - 1) / segmentSize;
	}
}
