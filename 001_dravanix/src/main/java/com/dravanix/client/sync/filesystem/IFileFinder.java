/*
 * Local file-system operations for the sync, implemented by FileFinder; SyncFileIO holds an
 * instance of this type for lookups, directory creation and deletion.
 */
package com.dravanix.client.sync.filesystem;

import com.dravanix.client.sync.exception.SyncException;

import java.util.List;

public interface IFileFinder {

	void createDirectory(LocalFile file) throws SyncException;

	List<LocalFile> findChildren(String folderAbsolutePath);

	LocalFile findFile(String filePath);

	void removeFileOrFolder(LocalFile file) throws SyncException;

}
