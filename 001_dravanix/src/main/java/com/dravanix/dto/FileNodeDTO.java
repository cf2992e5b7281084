/*
 * Describes a file node by adding size, dates, commit progress and segments to the common node
 * fields; the File constructor takes size and modification time from a local file.
 */
package com.dravanix.dto;

import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;

import java.io.File;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FileNodeDTO extends NodeDTO implements IFileNode {
	private static final long serialVersionUID = 1L;

	private long contentLength;
	private long lastModified;
	private Long createdDate;
	private long bytesCommitted;
	private int blocksPerSegment;
	private List<ISegment> segments;

	/** A new node for a local file to upload under the given name. */
	public FileNodeDTO(File file, String name) {
		// Stores the absolute path as the client path, so getClientFile later resolves back to
		// this local file.
		super(name, file.getAbsolutePath());
		// File.length and File.lastModified both return 0 for a file that does not exist.
		this.contentLength = file.length();
		this.lastModified = file.lastModified();
	}
}
