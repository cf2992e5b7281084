/*
 * Gives each downloaded segment its own file in one shared folder. The name is built from the
 * download ticket uuid of the delivery plan and the segment plan's uuid, so segments of different
 * downloads never collide.
 */
package com.dravanix.resolver.buildplan;

import com.dravanix.io.FileSplitter;
import com.dravanix.resolver.FileResource;
import com.dravanix.resolver.IResource;

import java.nio.file.Path;
import java.util.List;

/**
 * Maps a segment to the file the download stored it in: {@code <segmentFolder>/<ticketUuid>-<segmentUuid>.sgmt}.
 */
public class DefaultSegmentFileResourceResolver implements SegmentBuildPlanFileResourceResolver {

	private final Path segmentFolder;

	public DefaultSegmentFileResourceResolver(Path segmentFolder) {
		this.segmentFolder = segmentFolder;
	}

	@Override
	public List<IResource> resolve(SegmentBuildPlanResourceReference reference) {
		String name = reference.getDeliveryBuildPlan().getDownloadTicketUuid() + "-" + reference.getSegmentBuildPlan().getUuid() + FileSplitter.SGMT_FILE_EXT;
		// This is always one immutable single-element list, and the file need not exist yet. For
		// example, ticket "t1" and segment "s9" give "<segmentFolder>/t1-s9" plus the segment
		// extension.
		return List.of(new FileResource(segmentFolder.resolve(name).toFile()));
	}
}
