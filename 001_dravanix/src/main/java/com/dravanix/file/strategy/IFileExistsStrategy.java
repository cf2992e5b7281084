package com.dravanix.file.strategy;

import com.dravanix.file.action.IFileAction;

/**
 * Decides what happens to a file whose name already exists at the target.
 */
public interface IFileExistsStrategy {

	IFileExistsStrategy STRATEGY_OVERWRITE = (path, filename) -> IFileAction.OVERWRITE_ACTION;

	IFileExistsStrategy STRATEGY_CANCEL = (path, filename) -> IFileAction.CANCEL_ACTION;

	/**
	 * @param path the full path of the file or its folder; may be null
	 * @param filename the name of the file
	 */
	IFileAction getActionForFile(String path, String filename);
}
