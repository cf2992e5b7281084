package com.dravanix.model;

import java.util.List;

/** A file of a share; state 3 means completely uploaded. */
public interface IFileNode extends INode, IAccessible {

	long getContentLength();

	long getLastModified();

	Long getCreatedDate();

	int getBlocksPerSegment();

	List<ISegment> getSegments();
}
