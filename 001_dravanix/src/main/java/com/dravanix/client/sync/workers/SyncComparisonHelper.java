/*
 * Tells whether a local file or a remote node has changed since the entry recorded at the last
 * sync, using one shared LastModifiedComparisonStrategy for timestamps and plain inequality for
 * sizes.
 */
package com.dravanix.client.sync.workers;

import com.dravanix.client.sync.filesystem.LastModifiedComparisonStrategy;
import com.dravanix.client.sync.filesystem.LocalFile;
import com.dravanix.client.sync.status.SyncDataEntry;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;

public class SyncComparisonHelper {
	
	private LastModifiedComparisonStrategy comparisonStrategy = new LastModifiedComparisonStrategy();
	
	/**
	 * Two files differ when their timestamp or size differs, and two directories never count as
	 * changed; mismatched kinds, such as a directory against a recorded file, always count as
	 * changed.
	 */
	public boolean fileUpdatedAfterSync(final LocalFile src, final SyncDataEntry dest) {
		if (src.isFile() && dest.getType() == SyncDataEntry.Type.FILE) {
			boolean lastModifiedHasChanged = !comparisonStrategy.lastModifiedEquals(
					src.getLastModified(),
					dest.getLastModified()
					);
			boolean fileLengthHasChanged = src.getSize() != dest.getFileSize();
			return lastModifiedHasChanged || fileLengthHasChanged;
		} else if (src.isDirectory() && dest.getType() == SyncDataEntry.Type.DIRECTORY) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Exposes the strategy's timestamp equality to callers that compare raw values.
	 */
	public boolean lastModifiedEquals(long src, long dest) {
		return comparisonStrategy.lastModifiedEquals(src, dest);
	}

	/**
	 * Same rule for remote nodes: the kind comes from IFileNode or IFolder, and the size from
	 * getContentLength.
	 */
	public boolean nodeUpdatedAfterSync(final INode src, final SyncDataEntry dest) {
		if (IFileNode.class.isAssignableFrom(src.getClass()) && dest.getType() == SyncDataEntry.Type.FILE) {
			boolean lastModifiedHasChanged = !comparisonStrategy.lastModifiedEquals(
					((IFileNode)src).getLastModified(),
					dest.getLastModified()
					);
			boolean fileLengthHasChanged = ((IFileNode)src).getContentLength() != dest.getFileSize();
			return lastModifiedHasChanged || fileLengthHasChanged;
		} else if (IFolder.class.isAssignableFrom(src.getClass()) && dest.getType() == SyncDataEntry.Type.DIRECTORY) {
			return false;
		} else {
			return true;
		}
	}

}
