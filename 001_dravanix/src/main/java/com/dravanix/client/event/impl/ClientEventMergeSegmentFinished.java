/*
 * Event that pairs a scope id with a segment build plan, plus a delivery ticket UUID that is set
 * separately. The plan is fixed at construction.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.ISegmentBuildPlan;

public class ClientEventMergeSegmentFinished extends AbstractScopeAwareClientEvent
{
    
    private ISegmentBuildPlan segmentBuildPlan;
    /**
     * Not set by the constructor, so it stays null until setDeliveryTicketUuid is called. Readers
     * must therefore allow for null.
     */
    private String deliveryTicketUuid;

    public ClientEventMergeSegmentFinished(final int scopeId, final ISegmentBuildPlan segmentBuildPlan) {
        super( scopeId );
        
        this.segmentBuildPlan = segmentBuildPlan;
    }
    
    public String getDeliveryTicketUuid()
    {
        return deliveryTicketUuid;
    }
    
    public void setDeliveryTicketUuid(String deliveryTicketUuid)
    {
        this.deliveryTicketUuid = deliveryTicketUuid;
    }
    
    public ISegmentBuildPlan getSegmentBuildPlan() {
        return this.segmentBuildPlan;
    }
}
