/*
 * Keeps the sync records of every share in one map keyed by share uuid, loaded once from a
 * configuration property when the manager is built and always written back as a whole. Each
 * share's records are served through a ShareSyncData view, built on first access from that share's
 * map and cached until finalizeShare or clearCache drops it. Every public method is synchronized
 * on the manager, so a share's view is created and used under one lock. After a scan,
 * finalizeShare stores the finalized map and saves it if the share changed or a full save is
 * requested; removing share data saves at once when something was removed.
 */
package com.dravanix.client.sync.status;

import com.dravanix.config.manager.IConfigManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class SyncStatusManager implements ISyncStatusManager {

	protected static final String PROPERTY_NAME_SHARE_SYNC_STATUS = "dravanix.client.share.sync.status";
	
	/**
	 * Config manager to get sync status from file and save it
	 */
	private IConfigManager configManager;

	/**
	 * Stored form of all shares, mapping share uuid to a map of entry uuid to entry; this whole
	 * map is what gets saved.
	 */
	private Map<String, Map<String, SyncDataEntry>> syncMap;
	
	/**
	 * Live per-share views; a missing key means the next call rebuilds the view from syncMap.
	 */
	private Map<String, ShareSyncData> shareSyncStatus;
	
	/**
	 * Creates the manager and loads the stored sync data of all shares
	 * from the configuration.
	 * @param configManager config manager used to read and store the sync data
	 */
	public SyncStatusManager(IConfigManager configManager) {
		this.configManager = configManager;
		this.shareSyncStatus = new HashMap<String, ShareSyncData>();
		
		init();
	}
	
	@Override
	public synchronized void addOrUpdateStatus(String shareUuid, SyncDataEntry entry) {
		loadShareStatus(shareUuid).addOrUpdateStatus(entry);
	}
	
	@Override
	public synchronized void clearCache(String shareUuid) {
		this.shareSyncStatus.remove(shareUuid);
	}
	
	@Override
	public synchronized void finalizeShare(String shareUuid, boolean createFullSynchronizedDirectoryValues) {
		
		// prepare tree information
		ShareSyncData shareSyncStatus = loadShareStatus(shareUuid);
		// The flag is inverted here: a full save keeps every known entry, otherwise only entries
		// touched during the scan plus the root are kept, so records not visited are dropped.
		Map<String, SyncDataEntry> data = shareSyncStatus.finalizeStatus(!createFullSynchronizedDirectoryValues);
		boolean updated = shareSyncStatus.wasUpdated();
		
		// store it on the file system
		syncMap.put(shareUuid, data);
		
		// Dropping the cached view makes the next access rebuild it from the map just stored.
		clearCache(shareUuid);
		// Without a full save, the file is written only if entries were added or removed, or some
		// were never accessed.
		if (createFullSynchronizedDirectoryValues || updated) {
			saveFullSyncMapStatus();
		}
	}

	@Override
	public synchronized SyncDataEntry findSyncStatus(String shareUuid, String uuid) {
		return loadShareStatus(shareUuid).findSyncStatus(uuid);
	}

	private void init() {
		@SuppressWarnings("unchecked")
		Map<String, Map<String, SyncDataEntry>> allShares = (Map<String, Map<String, SyncDataEntry>>)this.configManager.findValue(PROPERTY_NAME_SHARE_SYNC_STATUS);
		
		if(allShares == null) {
			// first initialization
			this.syncMap = new HashMap<String, Map<String, SyncDataEntry>>();
		} else {
			this.syncMap = allShares;
		}
	}

	private ShareSyncData loadShareStatus(String shareUuid) {
		ShareSyncData shareSyncData = shareSyncStatus.get(shareUuid);
		if (shareSyncData == null) {
			// first initialization
			shareSyncData = new ShareSyncData(shareUuid);
			
			Map<String, SyncDataEntry> currentShareData = syncMap.get(shareUuid);
			if (currentShareData == null) {
				// share is completely new to the client
				currentShareData = new HashMap<String, SyncDataEntry>();
			}
				
			// An existing share map is handed over itself, not copied, so changes through the view
			// land in syncMap directly; a new share's map reaches syncMap only at finalizeShare.
			shareSyncData.init(currentShareData);	
			shareSyncStatus.put(shareUuid, shareSyncData);
		}
		
		return shareSyncData;
	}

	@Override
	public synchronized SyncDataEntry lookupStatusByFile(String shareUuid, String relativePath) {
		log.info("Looking up status of file [{}] of share {}...", relativePath, shareUuid);
		SyncDataEntry entry = loadShareStatus(shareUuid).lookupStatusByFile(relativePath);

		if (entry == null) {
			log.info("Sync status is not defined");
		} else {
			log.info("Found sync data entry: file size: {} bytes - last modified: {} - relative path: {} - uuid: {}", entry.getFileSize(), entry.getLastModified(), entry.getRelativePath(), entry.getUuid());
		}
		
		return entry;
	}
	
	@Override
	public synchronized List<SyncDataEntry> lookupStatusOfDirectChildren(String shareUuid, String relativePath) {
		return loadShareStatus(shareUuid).lookupStatusOfDirectChildren(relativePath);
	}
	
	@Override
	public synchronized void removeNonExistingShareData(List<String> existingShareNames) {
		boolean updated = false;
		
		// Removing through the iterator lets keys be dropped while walking the key set without a
		// ConcurrentModificationException.
		for (Iterator<String> it = this.syncMap.keySet().iterator(); it.hasNext();) {
			String shareUuid = it.next();
			if (!existingShareNames.contains(shareUuid)) {
				it.remove();
				clearCache(shareUuid);
				updated = true;
			}
		}
		
		if (updated) {
			// store updated properties as well
			saveFullSyncMapStatus();
		}
	}

	@Override
	public synchronized void removeShareData(String shareUuid) {
		if(this.syncMap.containsKey(shareUuid)) {
			this.syncMap.remove(shareUuid);
			clearCache(shareUuid);
			saveFullSyncMapStatus();
		}
	}
	
	@Override
	public synchronized void removeStatus(String shareUuid, String uuid) {
		loadShareStatus(shareUuid).removeStatus(uuid);
	}

	/**
	 * Writes the map of all shares under the one property and logs how long the write took.
	 */
	protected void saveFullSyncMapStatus() {
		long millis = System.currentTimeMillis();
		this.configManager.saveValue(PROPERTY_NAME_SHARE_SYNC_STATUS, (Serializable) this.syncMap);
		long millisEnd = System.currentTimeMillis();
		log.info("Synchronization data written to properties in {} ms", millisEnd - millis);
	}
}
