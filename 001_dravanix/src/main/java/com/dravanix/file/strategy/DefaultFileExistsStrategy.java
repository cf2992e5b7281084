package com.dravanix.file.strategy;

import com.dravanix.file.action.DefaultFileAction;
import com.dravanix.file.action.IFileAction;

/**
 * Used when no strategy is set: keeps both files, storing the new one under a unique name (type 3).
 */
public class DefaultFileExistsStrategy implements IFileExistsStrategy {

	@Override
	public IFileAction getActionForFile(String path, String filename) {
		return new DefaultFileAction(3);
	}
}
