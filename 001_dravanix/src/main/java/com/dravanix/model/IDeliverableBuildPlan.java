package com.dravanix.model;

import java.util.List;

/**
 * Rebuilds one file from its segments. The relative path is the folder of the file inside the
 * downloaded folders (empty for a file downloaded directly); the access key is null for plaintext.
 */
public interface IDeliverableBuildPlan extends IEntity {

	String getName();

	String getRelativePath();

	long getLastModified();

	String getAccessKey();

	List<? extends ISegmentBuildPlan> getSegmentBuildPlans();
}
