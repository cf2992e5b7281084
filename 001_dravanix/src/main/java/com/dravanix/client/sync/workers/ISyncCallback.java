package com.dravanix.client.sync.workers;

import com.dravanix.async.thread.IExceptionHandler;
import com.dravanix.client.sync.exception.NoShareWorkspaceDefinedException;
import com.dravanix.client.sync.filesystem.LocalFile;
import com.dravanix.client.sync.resolution.queue.ISyncResolutionQueue;

import java.util.List;

/**
 * Callbacks through which synchronization asks the user for decisions and reports names or paths
 * it could not use.
 */
public interface ISyncCallback {
	public enum SingleFileOpenConfirmationStatus {
		CANCEL, DOWNLOAD_REMOTE_FILE, IGNORE
	}

    /**
     * Answers to confirmDownload. DO_NOT_ASK_AGAIN is a separate answer from IGNORE.
     */
    public enum DownloadConfirmationStatus {
		CANCEL, DO_NOT_ASK_AGAIN, IGNORE
	}

	/**
	 * Confirms download of remote node.
	 * @param dest
	 * @param handler
	 * @return the user's decision about the download
	 */
	public DownloadConfirmationStatus confirmDownload(LocalFile dest, IExceptionHandler handler);
	/**
	 * Asks how to open a single file under localFsRoot. The answer is cancel, download the remote
	 * file, or ignore.
	 */
	public SingleFileOpenConfirmationStatus confirmOpenSingleFile(LocalFile localFsRoot, IExceptionHandler handler);

	/**
	 * Resolves occured conflict.
	 * @param q
	 * @param handler
	 * @param thread
	 * @param uiCallback
	 * @param localFsRoot
	 * @param shareName
	 * @throws NoShareWorkspaceDefinedException 
	 */
	public boolean resolveConflicts(
			ISyncResolutionQueue q, 
			IExceptionHandler handler, 
			FileSynchronizingThread thread, 
			ISyncUICallback uiCallback, 
			String localFsRoot, 
			String shareName) throws NoShareWorkspaceDefinedException;
	/**
	 * Shows message that some files/folders could not be moved/renamed.
	 * @param newNames
	 */
	public void showInvalidFilePathsMessage(List<String> newNames);
	/**
	 * Shows a message that a file or folder could not be created.
	 * @param fileName
	 */
	public void showInvalidFilenameMessage(String fileName);
}
