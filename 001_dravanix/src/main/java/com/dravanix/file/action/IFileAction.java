package com.dravanix.file.action;

/**
 * What to do with a file whose name already exists. Types: 0 overwrite, 1 skip this file, 2 rename
 * ({@link FileRenameAction}), 3 keep both under a unique name, 4 cancel the whole transfer.
 */
public interface IFileAction {

	IFileAction OVERWRITE_ACTION = new DefaultFileAction(0);

	IFileAction CANCEL_ACTION = new DefaultFileAction(1);

	IFileAction CANCEL_UPLOAD_ACTION = new DefaultFileAction(4);

	int getType();
}
