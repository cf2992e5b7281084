/*
 * Turns one file plan of a delivery into its local target file below a fixed folder. It joins the
 * plan's relative folder path and its name, and refuses any result that normalizes to a place
 * outside that folder.
 */
package com.dravanix.resolver.buildplan;

import com.dravanix.model.IDeliverableBuildPlan;
import com.dravanix.resolver.FileResource;
import com.dravanix.resolver.IResource;

import java.nio.file.Path;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Maps a file plan to its target: {@code <deliverableFolder>/<relative folder path>/<name>}; the
 * relative path is empty for files downloaded directly.
 */
public class DeliverableBuildPlanResourceResolver {

	private final Path deliverableFolder;

	public DeliverableBuildPlanResourceResolver(Path deliverableFolder) {
		this.deliverableFolder = deliverableFolder;
	}

	public List<IResource> resolve(DeliverableBuildPlanResourceReference reference) {
		IDeliverableBuildPlan plan = reference.getDeliverableBuildPlan();
		// Null or "" selects the base folder itself. For example, base /d, relative "a/b" and name
		// "f.txt" give /d/a/b/f.txt.
		Path folder = StringUtils.isEmpty(plan.getRelativePath()) ? deliverableFolder : deliverableFolder.resolve(plan.getRelativePath());
		Path target = folder.resolve(plan.getName()).normalize();
		// normalize removes ".." first, so the name "../../x" under /d/a ends as /x and fails
		// here. Path.startsWith compares whole components, so /d2 does not count as inside /d.
		if (!target.startsWith(deliverableFolder.normalize())) {
			throw new IllegalArgumentException("File plan path is outside the deliverable folder: " + target);
		}
		return List.of(new FileResource(target.toFile()));
	}
}
