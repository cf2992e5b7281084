package com.dravanix.resolver.buildplan;

import com.dravanix.model.IDeliverableBuildPlan;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Names the target file of one file plan of a delivery build plan.
 */
@Getter
@AllArgsConstructor
public class DeliverableBuildPlanResourceReference {

	private final IDeliverableBuildPlan deliverableBuildPlan;
}
