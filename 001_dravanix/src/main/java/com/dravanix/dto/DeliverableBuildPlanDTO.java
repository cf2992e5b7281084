/*
 * Holds the plan for rebuilding one file from its segment build plans, along with its name, its
 * folder path inside the download, its modification time and its access key.
 */
package com.dravanix.dto;

import com.dravanix.model.IDeliverableBuildPlan;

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
@EqualsAndHashCode(of = "uuid")
public class DeliverableBuildPlanDTO implements IDeliverableBuildPlan, Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String name;
	private String relativePath;
	private long lastModified;
	private String accessKey;
	/**
	 * Starts as an empty list rather than null, but the setter can still replace it with null.
	 */
	private List<SegmentBuildPlanDTO> segmentBuildPlans = new ArrayList<>();
}
