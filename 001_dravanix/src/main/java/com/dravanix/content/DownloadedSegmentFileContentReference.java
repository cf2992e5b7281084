package com.dravanix.content;

import lombok.Getter;

/**
 * A downloaded segment file together with the uuid of its segment.
 */
public class DownloadedSegmentFileContentReference extends FileContentReference {

	private static final long serialVersionUID = 1L;

	@Getter
	private final String segmentUuid;

	public DownloadedSegmentFileContentReference(FileContentReference reference, String segmentUuid) {
		super(reference.createFile(), reference.getLength());
		this.segmentUuid = segmentUuid;
	}

	@Override
	public String toString() {
		return super.toString() + " segment " + segmentUuid;
	}
}
