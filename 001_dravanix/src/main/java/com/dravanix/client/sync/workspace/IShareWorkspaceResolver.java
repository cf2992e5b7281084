package com.dravanix.client.sync.workspace;

import com.dravanix.client.sync.exception.NoShareWorkspaceDefinedException;
import com.dravanix.client.sync.status.SyncDataEntry;
import com.dravanix.model.IShare;

import java.io.Serializable;

/**
 * Maps each share to one local workspace folder. Asking without createIfMissing, for a share that
 * has no folder, throws NoShareWorkspaceDefinedException instead of returning null.
 */
public interface IShareWorkspaceResolver extends Serializable {

	/**
	 * Finds an absolute path for the entry's relative path inside the share's workspace.
	 * @throws NoShareWorkspaceDefinedException 
	 */
	public String findAbsolutePath(IShare share, SyncDataEntry typical) throws NoShareWorkspaceDefinedException;
	
	/**
	 * Determines if the share is already being synchronized on the local filesystem
	 * @param shareUuid
	 */
	public boolean isShareUnderSynchronization(String shareUuid);
	
	/**
	 * Moves Workspace root folder from oldLocation to newLocation
	 * @param oldLocation the old common workspace location path
	 * @param newLocation the new common workspace location path
	 */
	void moveWorkSpaceLocation(String oldLocation, String newLocation);

	/**
	 * Resolved (and creates if missing) a local file system path for sync workspace for the share.
	 * @param share
	 */
	public String resolveWorkspacePath(IShare share) throws NoShareWorkspaceDefinedException;
	/**
	 * Resolved local file system location for share's workspace.
	 * @param share
	 * @param createIfMissing if workspace location is not defined for the share:
	 * <li/>create it if true
	 * <li/>throw exception if false.
	 * @throws NoShareWorkspaceDefinedException 
	 */
	public String resolveWorkspacePath(IShare share, boolean createIfMissing) throws NoShareWorkspaceDefinedException;
}
