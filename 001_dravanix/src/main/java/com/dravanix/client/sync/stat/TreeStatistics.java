package com.dravanix.client.sync.stat;

/**
 * This utility dto holds sync statistics for files and folders.
 * This data must be presented to the user.
 */
public class TreeStatistics {
	
	/**
	 * Counts are int and byte totals are long, since summing sizes in an int would overflow past
	 * about 2 GB.
	 */
	private int filesToDownload = 0;
	
	private int foldersToDownload = 0;
	
	private long bytesToDownload = 0;
	
	private int filesToUpload = 0;
	
	private int foldersToUpload = 0;
	
	private long bytesToUpload = 0;
	
	/**
	 * Exposed as get/setLocalFilesToRemove. Counts every REMOVE_LOCAL_MANUALLY entry, folders
	 * included.
	 */
	private int localObjectsToRemove = 0;
	
	/**
	 * There is no initializer, but an int field still starts at 0. Incremented once per
	 * SKIP_REMOTE_INCOMPLETE or SKIP_REMOTE_UNRELEASED entry.
	 */
	private int filesToSkip;
	
	/**
	 * @return the bytesToDownload
	 */
	public long getBytesToDownload() {
		return bytesToDownload;
	}

	/**
	 * @param bytesToDownload the bytesToDownload to set
	 */
	public void setBytesToDownload(long bytesToDownload) {
		this.bytesToDownload = bytesToDownload;
	}

	/**
	 * @return the bytesToUpload
	 */
	public long getBytesToUpload() {
		return bytesToUpload;
	}

	/**
	 * @param bytesToUpload the bytesToUpload to set
	 */
	public void setBytesToUpload(long bytesToUpload) {
		this.bytesToUpload = bytesToUpload;
	}

	/**
	 * @return the filesToDownload
	 */
	public int getFilesToDownload() {
		return filesToDownload;
	}

	/**
	 * @param filesToDownload the filesToDownload to set
	 */
	public void setFilesToDownload(int filesToDownload) {
		this.filesToDownload = filesToDownload;
	}	
	
	/**
	 * Number of files that would not be synced, due to remote unfinished or unreleased content
	 * @return the filesToSkip
	 */
	public int getFilesToSkip() {
		return filesToSkip;
	}
	
	/**
	 * Overwrites the value. The calculator adds to it by passing the previous count plus one.
	 */
	public void setFilesToSkip(int filesToSkip) {
		this.filesToSkip = filesToSkip;
	}

	/**
	 * @return the filesToUpload
	 */
	public int getFilesToUpload() {
		return filesToUpload;
	}

	/**
	 * @param filesToUpload the filesToUpload to set
	 */
	public void setFilesToUpload(int filesToUpload) {
		this.filesToUpload = filesToUpload;
	}

	/**
	 * @return the foldersToDownload
	 */
	public int getFoldersToDownload() {
		return foldersToDownload;
	}

	/**
	 * @param foldersToDownload the foldersToDownload to set
	 */
	public void setFoldersToDownload(int foldersToDownload) {
		this.foldersToDownload = foldersToDownload;
	}

	/**
	 * @return the foldersToUpload
	 */
	public int getFoldersToUpload() {
		return foldersToUpload;
	}

	/**
	 * @param foldersToUpload the foldersToUpload to set
	 */
	public void setFoldersToUpload(int foldersToUpload) {
		this.foldersToUpload = foldersToUpload;
	}

	/**
	 * @return the localObjectsToRemove
	 */
	public int getLocalFilesToRemove() {
		return localObjectsToRemove;
	}

	/**
	 * @param localObjectsToRemove the localObjectsToRemove to set
	 */
	public void setLocalFilesToRemove(int localObjectsToRemove) {
		this.localObjectsToRemove = localObjectsToRemove;
	}
}
