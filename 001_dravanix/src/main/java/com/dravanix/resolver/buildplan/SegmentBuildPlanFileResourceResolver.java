package com.dravanix.resolver.buildplan;

import com.dravanix.resolver.IResource;

import java.util.List;

/**
 * Finds the stored segment file(s) of a segment plan.
 */
public interface SegmentBuildPlanFileResourceResolver {

	List<IResource> resolve(SegmentBuildPlanResourceReference reference);
}
