/*
 * Event that pairs a scope id, passed to the superclass, with a delivery build plan. The plan is
 * set only in the constructor and returned by reference.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.IDeliveryBuildPlan;

public class ClientEventMergePhaseStarted extends AbstractScopeAwareClientEvent
{

    private IDeliveryBuildPlan deliveryBuildPlan;

    public ClientEventMergePhaseStarted(final int scopeId, final IDeliveryBuildPlan deliveryBuildPlan) {
        super( scopeId );

        this.deliveryBuildPlan = deliveryBuildPlan;
    }

    public IDeliveryBuildPlan getDeliveryBuildPlan() {
        return this.deliveryBuildPlan;
    }
}
