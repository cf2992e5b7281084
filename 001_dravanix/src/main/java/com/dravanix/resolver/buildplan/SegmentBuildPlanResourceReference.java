package com.dravanix.resolver.buildplan;

import com.dravanix.model.IDeliverableBuildPlan;
import com.dravanix.model.IDeliveryBuildPlan;
import com.dravanix.model.ISegmentBuildPlan;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Names one segment of one file of a delivery build plan.
 */
@Getter
@AllArgsConstructor
public class SegmentBuildPlanResourceReference {

	private final IDeliveryBuildPlan deliveryBuildPlan;
	private final IDeliverableBuildPlan deliverableBuildPlan;
	private final ISegmentBuildPlan segmentBuildPlan;
}
