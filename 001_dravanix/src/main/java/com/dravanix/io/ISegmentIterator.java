package com.dravanix.io;

import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;

import java.util.Collection;
import java.util.Iterator;

/**
 * Interface for an iterator which returns all segments of all deliverables listed in the delivery.
 */
public interface ISegmentIterator extends Iterator<ISegment> {

    IFileNode getCurrentDeliverable();

    ISegment getCurrentSegment();

    /**
     * Returns the segments of one deliverable, in the order the iterator walks them.
     */
    Collection<ISegment> loadSegmentList(IFileNode deliverable);

}
