package com.dravanix.info;

/**
 * Total size and number of files below a local path.
 */
public interface IFileInfo {

	long getTotalSize();

	long getFileCount();
}
