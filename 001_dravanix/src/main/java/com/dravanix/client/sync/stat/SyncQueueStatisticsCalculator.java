package com.dravanix.client.sync.stat;

import com.dravanix.client.sync.resolution.queue.ISyncResolutionQueue;
import com.dravanix.client.sync.resolution.queue.SyncQueueEntry;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryStatusRequiredAction;
import com.dravanix.model.IFileNode;

import java.util.List;

/**
 * Helper class to calculate statistics about sync queue to be done in tree like structure.
 */
public class SyncQueueStatisticsCalculator {
	
	/**
	 * Checks the sync queue for files, that are not synced yet
	 * and prepares small statistics how many files are to be synced
	 * and their sizes what is the data load of the synchronization
	 * @param queue sync queue with scan results already stored
	 * @return the calculated statistics
	 */
	public TreeStatistics calculateDownloadStatus(ISyncResolutionQueue queue) {
		// A fresh object per call, so counts never carry over between calls. Despite the method
		// name, uploads, local removals and skips are counted too.
		TreeStatistics statistics = new TreeStatistics();
		// The queue's own lock is held while counting, so an entry added meanwhile by another sync
		// waits until the count is done.
		synchronized (queue) {
			List<SyncQueueEntry> items = queue.getAll();
			return calculateTreeStatistics(items, statistics);
		}
	}

	/**
	 * Adds to the given statistics and returns that same object. A null list leaves every counter
	 * at zero. Every entry must have a required action, because switching on a null enum throws
	 * NullPointerException.
	 */
	private TreeStatistics calculateTreeStatistics(List<SyncQueueEntry> items, TreeStatistics statistics) {
		if(items == null) return statistics;
		
		for(SyncQueueEntry entry : items) {
			SyncQueueEntryStatusRequiredAction requiredAction = entry.getRequiredAction();
			switch(requiredAction) {
				case IGNORE:
					// fall through
				case IGNORE_MANUALLY:
					// skip; nothing must be calculated
					break;
					
				case UPDATE_LOCAL_MANUALLY_CREATE_NEW:
					// fall through
				case UPDATE_LOCAL_MANUALLY_DELETE_EXISTING:
					// fall through
				case UPDATE_LOCAL_SILENTLY:										
					// Download counts come from the remote node. An IFileNode adds one file and
					// its content length, e.g. files of 100 and 250 bytes give bytesToDownload
					// 350. Any other node type counts as a folder.
					if (IFileNode.class.isAssignableFrom(entry.getNode().getClass())) {
						statistics.setFilesToDownload(statistics.getFilesToDownload() + 1);
						statistics.setBytesToDownload(statistics.getBytesToDownload() + ((IFileNode)entry.getNode()).getContentLength());
					} else {
						statistics.setFoldersToDownload(statistics.getFoldersToDownload() + 1);
					}
					break;
					
				case UPDATE_REMOTE_MANUALLY_CREATE_NEW:
					// fall through
				case UPDATE_REMOTE_MANUALLY_DELETE_EXISTING:
					// fall through
				case UPDATE_REMOTE_SILENTLY:										
					// Upload counts come from the local file instead. Anything that is not a
					// regular file counts as a folder and adds no bytes.
					if(entry.getFile().isFile()) {
						statistics.setFilesToUpload(statistics.getFilesToUpload() + 1);
						statistics.setBytesToUpload(statistics.getBytesToUpload() + entry.getFile().getSize());
					} else {
						statistics.setFoldersToUpload(statistics.getFoldersToUpload() + 1);
					}
					break;
					
				// One per entry, folders included, with no byte total.
				case REMOVE_LOCAL_MANUALLY:
					statistics.setLocalFilesToRemove(statistics.getLocalFilesToRemove() + 1);
					break;
					
				// Throwing here discards all counts gathered so far for this queue.
				case REMOVE_REMOTE_MANUALLY:
					// should never come to here
					throw new UnsupportedOperationException("Automated remote removal not supported.");
					
				case SKIP_REMOTE_INCOMPLETE:
					// fall-through
				case SKIP_REMOTE_UNRELEASED:
					// Counted once per entry, with no bytes and no file/folder split.
					statistics.setFilesToSkip(statistics.getFilesToSkip() + 1);
					break;
					
				default:
					throw new IllegalArgumentException(String.format("Unexpected entry status: %s",requiredAction.toString()));
			}
		}
		
		return statistics;
	}
}
