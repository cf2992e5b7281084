/*
 * Iterates the segments of each deliverable in collection order, calling overridable hooks when a
 * deliverable starts and finishes. When the current segment iterator is exhausted, walkDeliverable
 * finishes the current deliverable, takes the next one and loads its segments through
 * loadSegmentList. It repeats this past deliverables with zero content length, which still receive
 * both hooks. Both hasNext and next trigger this advance, so a call to hasNext can fire the hooks.
 * Once no deliverables remain, the iterator is marked finished and drops its references.
 */
package com.dravanix.io;

import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator implementation to walk all segments of all deliverables (in order as listed for the delivery).
 */
public class SequentialSegmentIterator implements ISegmentIterator {

    private IFileNode currentDeliverable;
    private Collection<ISegment> segmentList;
    private ISegment currentSegment;
    private Iterator<ISegment> segmentIterator;
    private Iterator<IFileNode> deliverableIterator;
    private boolean finished;

    public SequentialSegmentIterator(Collection<IFileNode> deliverables) {
        // get iterator on deliverables
        deliverableIterator = deliverables.iterator();
    }

    private void doOnDeliverableFinished(IFileNode deliverable) {
        if (deliverable != null) {
            onDeliverableFinished(deliverable);
        }
    }

    private void doOnDeliverableStarted(IFileNode deliverable) {
        if (deliverable != null) {
            onDeliverableStarted(deliverable);
        }
    }

    @Override
    public IFileNode getCurrentDeliverable() {
        return currentDeliverable;
    }

    @Override
    public ISegment getCurrentSegment() {
        return currentSegment;
    }

    @Override
    public boolean hasNext() {
        if (segmentIterator == null || !segmentIterator.hasNext()) {
            walkDeliverable();
        }
        return !finished;
    }

    @Override
    public Collection<ISegment> loadSegmentList(IFileNode deliverable) {
        // walkDeliverable calls this for each deliverable with content, so an override changes
        // which segments are walked; the result is an unmodifiable view.
        return Collections.unmodifiableCollection(deliverable.getSegments());
    }

    @Override
    public ISegment next() {
        if (segmentIterator == null || !segmentIterator.hasNext()) {
            walkDeliverable();
        }
        if (finished) {
            throw new NoSuchElementException(
                    "No next segment avialable in iterator!");
        }
        currentSegment = segmentIterator.next();
        return currentSegment;
    }

    protected void onDeliverableFinished(IFileNode deliverable) {
    }

    protected void onDeliverableStarted(IFileNode deliverable) {
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException(
                "Remove is not supported by this iterator!");
    }

    private void walkDeliverable() {
        // Keeps repeated hasNext or next calls after the end away from the deliverable iterator,
        // which is set to null when the walk finishes.
        if (finished) {
            return;
        }
        do {
            doOnDeliverableFinished(currentDeliverable);

            if (!deliverableIterator.hasNext()) {
                // all deliverables are finished
                currentDeliverable = null;

                // free memory
                currentSegment = null;
                segmentIterator = null;
                deliverableIterator = null;

                finished = true;
                return;
            }
            currentDeliverable = deliverableIterator.next();
            // A zero-length deliverable gets no segment iterator; after its start hook, the
            // do-while condition moves on to the next deliverable.
            if (currentDeliverable.getContentLength() > 0) {
                // only create segment iterator if deliverable has content length
                segmentList = loadSegmentList(currentDeliverable);
                segmentIterator = segmentList.iterator();
            }
            doOnDeliverableStarted(currentDeliverable);


        } while (currentDeliverable.getContentLength() == 0);

    }

}
