/*
 * Hands out the shared target stream once per segment across a list of deliverables, firing start
 * and finish callbacks as it moves from one deliverable to the next. nextOutputStream counts
 * segments against the total that SegmentUtil derives from the deliverable's length and blocks per
 * segment, and it advances through nextDeliverable when that count is reached. It returns null
 * once all deliverables are done. Deliverables with zero segments are started and finished without
 * producing a stream.
 */
package com.dravanix.io;

import com.dravanix.model.IFileNode;
import com.dravanix.util.SegmentUtil;

import java.io.OutputStream;
import java.util.List;

import lombok.extern.log4j.Log4j2;

@Log4j2
public abstract class SegmentMerger {

    protected OutputStream targetStream;
    private List<IFileNode> deliverables;
    private IFileNode currentDeliverable;
    private int nextDeliverableIndex = 0;
    private int totalSegments;
    /**
     * Starts at -1 so that the first increment in nextOutputStream yields segment 0.
     */
    private int segmentCounter = -1;
    private boolean finished = false;

    public SegmentMerger(List<IFileNode> deliverables, OutputStream targetStream) {
        this.deliverables = deliverables;
        this.targetStream = targetStream;
    }

    /**
     * Advances once through nextDeliverable, so after the last segment has been handed out this
     * fires the final onDeliverableFinished; once finished it has no further effect.
     */
    public void close() {
        nextDeliverable();
    }

    public OutputStream getTargetStream() {
        return targetStream;
    }

    private void nextDeliverable() {
        segmentCounter = 0;
        totalSegments = 0;
        if (finished || (deliverables.isEmpty())) {
            log.debug("Skipping target stream. Finished or no deliverables in list.");
            finished = true;
            return;
        }
        while (nextDeliverableIndex != deliverables.size()) {
            if (currentDeliverable != null) {
                onDeliverableFinished(currentDeliverable);
            }
            currentDeliverable = deliverables.get(nextDeliverableIndex);
            totalSegments = SegmentUtil.calculateNumberOfSegments(currentDeliverable.getContentLength(),
                    currentDeliverable.getBlocksPerSegment());
            onDeliverableStarted(currentDeliverable);
            nextDeliverableIndex++;
            if (totalSegments == 0) {
                // 0 byte nodes have no segments -> continue with the next node
                continue;
            }
            return;
        }

        onDeliverableFinished(currentDeliverable);
        finished = true;
    }

    public OutputStream nextOutputStream() {
        segmentCounter++;
        // For A with 2 segments, B with none and C with 1: calls one and two return the stream for
        // A. Call three finishes A, starts and finishes B, starts C and returns its stream. Call
        // four finishes C and returns null.
        while (!finished && (currentDeliverable == null || currentDeliverable.getContentLength() == 0 || totalSegments == segmentCounter)) {
            nextDeliverable();
        }
        if (finished) {
            return null;
        }

        return getTargetStream();
    }

    /**
     * Override to decide what should happen after deliverable was written
     */
    public abstract void onDeliverableFinished(IFileNode deliverable);

    public abstract void onDeliverableStarted(IFileNode deliverable);

}
