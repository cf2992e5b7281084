package com.dravanix.io;

import java.io.OutputStream;

/**
 * Interface for an iterator which returns all segments of all deliverables listed in the delivery.
 */
public interface ISegmentMerger extends ISegmentIterator {

    /**
     * The stream the merged segment data is written to.
     */
    OutputStream getTargetStream();

}
