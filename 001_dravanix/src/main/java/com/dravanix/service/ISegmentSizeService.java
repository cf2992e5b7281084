package com.dravanix.service;

/**
 * Pure size arithmetic over byte counts. The count methods return int while the sizes are long, so
 * a segment or block count above Integer.MAX_VALUE cannot be returned.
 */
public interface ISegmentSizeService extends IService {

    /**
     * Calculate the required amount of segments a File with the given size requires
     * with the given segment size.
     *
     * @param fileSize    Size in bytes.
     * @param segmentSize Size of the segments.
     * @return Amount of segments required.
     */
    int calculateRequiredSegments(long fileSize, long segmentSize);

    /**
     * Calculate the amount of blocks per segment using the blocksize.
     *
     * @param fileSize    Size of the file being uploaded in bytes.
     * @param blockSize   Block size (for AESGCM/ CTR) being used in bytes.
     * @return Amount of blocks per segment.
     */
    int calculateBlocksPerSegment(long fileSize, long blockSize);

    /**
     * Calculate the size of the segment for the given file using a segment size.
     *
     * @param fileSize     Size of the file in bytes.
     * @param segmentIndex Index of the segment to calculate the size for.
     * @param segmentSize  Size of the segments.
     * @return Size of the segment in bytes.
     */
    long calculateBytesForSegment(long fileSize, int segmentIndex, long segmentSize);

    /**
     * Get the maximum segment size for the current cipher mode.
     *
     * @return Maximum segment size.
     */
    long getMaxSegmentSize();
}
