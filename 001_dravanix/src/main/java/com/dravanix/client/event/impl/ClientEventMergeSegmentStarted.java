/*
 * Event that carries a segment build plan with no scope id, unlike the scope-aware finished
 * counterpart.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.model.ISegmentBuildPlan;

public class ClientEventMergeSegmentStarted implements IDefaultClientEvent
{
    
    private ISegmentBuildPlan segmentBuildPlan;

    public ClientEventMergeSegmentStarted(final ISegmentBuildPlan segmentBuildPlan) {
        this.segmentBuildPlan = segmentBuildPlan;
    }

    public ISegmentBuildPlan getSegmentBuildPlan() {
        return this.segmentBuildPlan;
    }
}
