package com.dravanix.client.sync.status;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sync data of one share, keyed by entry uuid. init must be called before any other method,
 * because syncMap and accessedMap stay null until then. Entries touched by lookups or updates are
 * recorded in accessedMap, so finalizeStatus can keep only those.
 */
public class ShareSyncData implements IShareSyncStatus {
	/**
	 * Root (relative) directory path separator
	 */
	protected static final String FILE_SEPARATOR = File.separator;
	
	/**
	 * The UUID of the current share
	 */
	private String shareUuid;
	
	/**
	 * Entries accessed since initialization, used to find out
	 * which entries are no longer in use
	 */	
	private Map<String, SyncDataEntry> accessedMap;

	/**
	 * Map containing all the data
	 * The key is {@link SyncDataEntry#uuid} and the value - {@link SyncDataEntry}
	 */
	private Map<String, SyncDataEntry> syncMap;

	/**
	 * Flag indicating whether there is any addition or removal status changes
	 */
	private boolean isDirty;
	
	private static final String SHARE_KEY = FILE_SEPARATOR;	

	
	/**
	 * Path-to-entry and path-to-children caches. Every change to syncMap clears both, so they
	 * never serve a removed or replaced entry.
	 */
	private Map<String, SyncDataEntry> reverseCache;
	
	private Map<String, List<SyncDataEntry>> reverseChildrenCache;
	
	
	public ShareSyncData(String shareUuid) {
		this.shareUuid = shareUuid;
		this.reverseChildrenCache = new ConcurrentHashMap<String, List<SyncDataEntry>>();
		this.reverseCache = new ConcurrentHashMap<String, SyncDataEntry>();
	}

	@Override
	public synchronized void addOrUpdateStatus(SyncDataEntry entry) {
		// Clearing first makes the lookup below scan syncMap. An entry with the same path but a
		// different uuid is removed, and one with the same uuid but a new path is replaced by the
		// put.
		clearCaches();
		
		// needs to find the status by the entry relative path,
		// because it can be remote generated id, but the old local id once was generated
		SyncDataEntry oldEntry = lookupStatusByFile(entry.getRelativePath());
		
		// remove previous status entry because it is occupying the same file
		if (oldEntry != null) {
			removeStatus(oldEntry.getUuid());
		}
		
		syncMap.put(entry.getUuid(), entry);
		
		// save the status entry until the tree view is processed
		// and make comparison what items are no more accessed
		accessedMap.put(entry.getUuid(), entry);
		
		isDirty = true;
	}	

	private synchronized void clearCaches() {
		reverseChildrenCache.clear();
		reverseCache.clear();
	}

	@Override
	public Map<String, SyncDataEntry> finalizeStatus(boolean accessedEntriesOnly) {
		// The returned map is the live internal map, not a copy. A missing root is created as a
		// directory with zero size and time.
		SyncDataEntry root = syncMap.get(shareUuid);
		
		// no root entry found
		if(root == null) {
			root = new SyncDataEntry(shareUuid, SHARE_KEY, SyncDataEntry.Type.DIRECTORY, 0, 0);
		}
		
		if(accessedEntriesOnly) {
			// store only accessed elements by tree structure
			accessedMap.put(shareUuid, root);
			return accessedMap;
		} else {
			// store all elements no matter if they have been accessed or not
			syncMap.put(shareUuid, root);
			return syncMap;
		}
	}

	@Override
	public synchronized SyncDataEntry findSyncStatus(String uuid) {
		SyncDataEntry entry = syncMap.get(uuid);
		if (entry != null) {
			accessedMap.put(uuid, entry);
		}
		
		return entry;
	}

	@Override
	public synchronized void init(Map<String, SyncDataEntry> data) {
		clearCaches();
		
		if(data == null) {
			syncMap = new ConcurrentHashMap<>();
		} else {
			// The given map is used as is, so later changes write straight into the caller's map.
			syncMap = data;
		}
		
		accessedMap = new ConcurrentHashMap<String, SyncDataEntry>();
		this.isDirty = false;
	}
	
	@Override
	public synchronized SyncDataEntry lookupStatusByFile(String relativePath) {		
		// Only hits are cached, so a path with no entry is scanned again on each call. If several
		// entries share a path, the first one in map order wins.
		if (this.reverseCache.containsKey(relativePath)) {
			return this.reverseCache.get(relativePath);
		}
		
		
		for (Entry<String, SyncDataEntry> entry: syncMap.entrySet()) {
			if (entry.getValue().getRelativePath().equals(relativePath)) {
				this.accessedMap.put(entry.getValue().getUuid(), entry.getValue());
				this.reverseCache.put(relativePath, entry.getValue());
				return entry.getValue();
			}
		}
		
		return null;
	}
	
	@Override
	public synchronized List<SyncDataEntry> lookupStatusOfDirectChildren(String relativePath) {
		List<SyncDataEntry> items = this.reverseChildrenCache.get(relativePath);
		
		if (items == null) {
			// E.g. "a" becomes "a/" with separator "/". Then "a/b" matches, "a/" is too short, and
			// "a/b/c" is a deeper descendant.
			if (!relativePath.endsWith(FILE_SEPARATOR)) {
				relativePath += FILE_SEPARATOR;
			}
			
			items = new ArrayList<SyncDataEntry>();
			for (Entry<String, SyncDataEntry> entry: syncMap.entrySet()) {
				
				// too short
				if (entry.getValue().getRelativePath().length() <= relativePath.length()) {
					continue;
				}
				
				// not a child
				if (!entry.getValue().getRelativePath().startsWith(relativePath)) {
					continue;
				}
					
				if (entry.getValue().getRelativePath().indexOf(FILE_SEPARATOR, relativePath.length()) >= 0) {
					// is not a direct child, but a descendant
					continue;
				}
				
				// match
				items.add(entry.getValue());
			}
			
			// Stored under the normalized path. The returned list is this cached instance.
			this.reverseChildrenCache.put(relativePath, items);
		}
				
		return items;
	}
	
	@Override
	public synchronized void removeStatus(String uuid) {
		clearCaches();
		
		syncMap.remove(uuid);
		accessedMap.remove(uuid);
		
		isDirty = true;
	}

	@Override
	public synchronized boolean wasUpdated() {
		if (isDirty) {
			return true;
		}

		// Unequal counts mean some stored entries were never accessed and will be dropped when
		// only accessed entries are kept.
		if (accessedMap.size() != syncMap.size()) {
			return true;
		}
		
		return false;
	}

}
