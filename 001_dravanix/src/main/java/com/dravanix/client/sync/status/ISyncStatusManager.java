package com.dravanix.client.sync.status;

import java.util.List;

/**
 * Main facade interface that is responsible for reading and writing information about
 * each revision of file shares that are mounted into the file system.
 */
public interface ISyncStatusManager {
	
	/**
	 * Finds a status depending on provided uuid
	 * @param shareUuid the share uuid
	 * @param uuid
	 * @return the sync status corresponding to the uuid
	 */
	SyncDataEntry findSyncStatus(String shareUuid, String uuid);
	
	/**
	 * Remove the sync status
	 * @param shareUuid the share uuid
	 * @param uuid
	 */
	void removeStatus(String shareUuid, String uuid);
	
	/**
	 * Add or update sync data for a entries
	 * @param shareUuid the share uuid
	 * @param entry
	 */
	void addOrUpdateStatus(String shareUuid, SyncDataEntry entry);
	
	/**
	 * Looks up file status depending on the share it belongs to and relative path from share root directory
	 * @param shareUuid the directory uuid
	 * @param relativePath relative path from share root directory
	 * @return {@link SyncDataEntry} data entry if found, null otherwise
	 */
	SyncDataEntry lookupStatusByFile(String shareUuid, String relativePath);
	
	/**
	 * Returns the file status of all direct children of directory given by relative path
	 * @param shareUuid the directory uuid
	 * @param relativePath relative path from share root directory
	 * @return the status entries of the direct children
	 */
	List<SyncDataEntry> lookupStatusOfDirectChildren(String shareUuid, String relativePath);
	
	/**
	 * Finalizes the underlying sync data status of certain share. It finishes the accepted
	 * sync data tree and optimizes it.
	 * @param createFullSynchronizedDirectoryValues if <code>true</code> all known entries
	 * of the share are kept and saved, otherwise only the entries accessed during scanning
	 * are kept and the data is saved only if it was updated.
	 */
	void finalizeShare(String shareUuid, boolean createFullSynchronizedDirectoryValues);
	
	/**
	 * Removes the cached sync data of the given share
	 * @param shareUuid the share uuid whose cache is cleared
	 */
	void clearCache(String shareUuid);
	
	/**
	 * Removes the sync data of not existing shares
	 * @param shareUuids existing share uuids
	 */
	void removeNonExistingShareData(List<String> shareUuids);
	
	/**
	 * Removes the sync share status data immediately
	 * @param shareUuid to be removed from the tracking database
	 */
	void removeShareData(String shareUuid);
}
