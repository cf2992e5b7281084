package com.dravanix.dto;

import com.dravanix.model.IFolder;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A folder; the current size and last change are only filled when folder metadata is loaded. */
@Getter
@Setter
@NoArgsConstructor
public class FolderDTO extends NodeDTO implements IFolder {
	private static final long serialVersionUID = 1L;

	private long currentTotalSize;
	private long currentLastModified;

	public FolderDTO(String name) {
		this(name, null);
	}

	public FolderDTO(String name, String clientPath) {
		super(name, clientPath);
	}
}
