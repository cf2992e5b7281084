package com.dravanix.client.sync.status;

import java.util.List;
import java.util.Map;

/**
 * Interface that is responsible for reading and writing information about
 * each revision of files in the synchronized shares
 */
public interface IShareSyncStatus {
	
	/**
	 * Finds a status depending on provided uuid
	 * @param uuid
	 * @return the sync status corresponding to the uuid
	 */	
	SyncDataEntry findSyncStatus(String uuid);
	
	/**
	 * Remove the sync status
	 * @param uuid
	 */
	void removeStatus(String uuid);
	
	
	/**
	 * Load all the data entries from the sync status manually
	 * @param syncData - every entry must have the uuid as key of the map
	 */
	void init(Map<String, SyncDataEntry> syncData);
	
	/**
	 * Add or update sync data for an entry. Writes the data in the data map
	 * @param entry entry information which state shall be stored
	 */
	void addOrUpdateStatus(SyncDataEntry entry);
	
	/**
	 * Searches the data map for an entry with the provided relative path
	 * @param relativePath the relative path to be searched in data map
	 * @return the entry from the map found, otherwise <code>null</code>
	 */
	SyncDataEntry lookupStatusByFile(String relativePath);
	
	/**
	 * Searches the data map for direct children of original file
	 * @param relativePath the relative path to be searched in data map
	 * @return the entries from the map found (empty list if nothing found)
	 */
	List<SyncDataEntry> lookupStatusOfDirectChildren(String relativePath);
	
	/**
	 * Finalizes the status, because scanning process is done and the data structure
	 * must be correctly built and know which data entries are no longer to be used
	 * and shall be removed from the sync database status
	 * @param accessedEntriesOnly if <code>true</code> only the entries
	 * accessed during scanning are returned, otherwise all known entries are returned as is
	 * @return the updated map of synced entries
	 */
	Map<String, SyncDataEntry> finalizeStatus(boolean accessedEntriesOnly);
	
	/**
	 * Check If sync status was updated (file save required)
	 * @return <code>true</code> if entries were added or removed, or not all entries were accessed
	 */
	boolean wasUpdated();
}
