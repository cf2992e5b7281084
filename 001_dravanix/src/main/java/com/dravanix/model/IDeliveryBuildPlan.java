package com.dravanix.model;

import java.util.List;

/**
 * What a committed download ticket delivers: one build plan per file.
 */
public interface IDeliveryBuildPlan {

	String getDownloadTicketUuid();

	List<? extends IDeliverableBuildPlan> getDeliverableBuildPlans();
}
