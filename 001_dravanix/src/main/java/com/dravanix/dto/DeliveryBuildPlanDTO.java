/*
 * Groups the per-file build plans of one download ticket; equality uses only the ticket uuid.
 */
package com.dravanix.dto;

import com.dravanix.model.IDeliveryBuildPlan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "downloadTicketUuid")
public class DeliveryBuildPlanDTO implements IDeliveryBuildPlan, Serializable {
	private static final long serialVersionUID = 1L;

	private String downloadTicketUuid;
	/**
	 * Starts empty, so a ticket with no files gives an empty list rather than null.
	 */
	private List<DeliverableBuildPlanDTO> deliverableBuildPlans = new ArrayList<>();
}
