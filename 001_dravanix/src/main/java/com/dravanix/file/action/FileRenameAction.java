package com.dravanix.file.action;

import lombok.Getter;
import lombok.ToString;

/**
 * Action type 2: store the file under a new name.
 */
@Getter
@ToString
public class FileRenameAction implements IFileAction {

	private final String newName;

	public FileRenameAction(String newName) {
		this.newName = newName;
	}

	@Override
	public int getType() {
		return 2;
	}
}
