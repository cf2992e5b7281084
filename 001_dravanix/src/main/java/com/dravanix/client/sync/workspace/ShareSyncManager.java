/*
 * Starts FileSynchronizingThread workers for shares: syncShare launches one per share and leaves
 * the waiting to the UI callback, while syncSharePartially runs one thread for a single path,
 * polls until it ends and returns the relative paths it synchronized. Both build one FileFinder
 * and one SyncResolutionQueue from the filter chain and the context's event publisher, and pass
 * the same chain to each thread as its file filter.
 */
package com.dravanix.client.sync.workspace;

import com.dravanix.async.thread.IExceptionHandler;
import com.dravanix.client.IClientContext;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.sync.filesystem.FileFinder;
import com.dravanix.client.sync.filtering.FilesSyncFilterChain;
import com.dravanix.client.sync.resolution.queue.SyncResolutionQueue;
import com.dravanix.client.sync.status.ISyncStatusManager;
import com.dravanix.client.sync.workers.FileSynchronizingThread;
import com.dravanix.client.sync.workers.ISyncCallback;
import com.dravanix.client.sync.workers.ISyncUICallback;
import com.dravanix.model.IShare;
import com.dravanix.service.IFeatureService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.extern.log4j.Log4j2;

/**
 * Manages shares synchronization.
 */
@Log4j2
public class ShareSyncManager {

	/**
	 * Starts synchronizing shares on local file system.
	 */
	public boolean syncShare(IClientContext context, 
				IServiceWrapper serviceProvider,
				List<IShare> s, 
				ISyncStatusManager stMan, 
				IShareWorkspaceResolver wsResolver, 
				FilesSyncFilterChain filterChain,
				IExceptionHandler handler,
				ISyncCallback callback,
				ISyncUICallback uiCallback,
				int filesFolders
			) {
		log.info("Synching share...");
		
		IClientEventPublisher publisher = context.getPublisher();

		// One finder and one resolution queue serve every thread started in this call, so
		// conflicts from all shares land in the same queue.
		FileFinder finder = new FileFinder(filterChain);		
		SyncResolutionQueue resolutionQueue = new SyncResolutionQueue(publisher);
		
			for (IShare ss: s) {
			FileSynchronizingThread syncThread = new FileSynchronizingThread(
					context,
					serviceProvider,
					publisher,
					wsResolver,
					ss, stMan, 
					resolutionQueue,
					finder,
					callback,
					uiCallback, 
					handler, 
					filesFolders);

			uiCallback.addCallback(syncThread);
			// Called on each pass with the same queue; with an empty share list the UI never
			// receives it and no thread starts.
			uiCallback.setResolutionQueue(resolutionQueue);

			syncThread.setFileFilter(filterChain);

			// Unlike syncSharePartially, this method does not call confirmSynchronization.
			syncThread.start();
		}

		uiCallback.notifyUI();
		
		// Read right after notifyUI returns, and feature usage is recorded only on success.
		boolean success = uiCallback.isFinishedSuccessfully();
		if (success) {
			IFeatureService featureService = context.getServiceInstance(IFeatureService.class);
			featureService.recordShareSyncFeatureUsage();
		}
		
		return success;
	}
	
	/**
	 * Blocks until the synchronization thread has finished
	 * @param nodePath
	 */
	public Map<String, String> syncSharePartially(IClientContext context, 
				IServiceWrapper serviceProvider,
				IShare s, 
				ISyncStatusManager stMan, 
				IShareWorkspaceResolver wsResolver, 
				FilesSyncFilterChain filterChain,
				ISyncCallback callback,
				ISyncUICallback uiCallback,
				IExceptionHandler handler,
				String nodePath,
				int filesFolders
			) {
		log.info("Synchronising share partially...");
		
		List<String> nodeUuids = new ArrayList<>();
		nodeUuids.add(nodePath);
		
		Map<String, String> resultRelativePaths = new HashMap<String, String>();

		IClientEventPublisher publisher = context.getPublisher();

		FileFinder finder = new FileFinder(filterChain);
		SyncResolutionQueue resolutionQueue = new SyncResolutionQueue(publisher);

			FileSynchronizingThread syncThread = new FileSynchronizingThread(
					context,
					serviceProvider,
					publisher,
					wsResolver,
					s, 
					stMan, 
					resolutionQueue,
					finder,
					callback,
					uiCallback,
					handler,
					filesFolders
				);

			syncThread.setFileFilter(filterChain);

			if (!nodeUuids.isEmpty()) {
				syncThread.setNodesToSynchronize(nodeUuids);
			}

			syncThread.start();
			// The thread is confirmed at once, right after it starts.
			syncThread.confirmSynchronization();

			// Polls every 200 ms until the thread ends; an interrupt goes to the handler and
			// returns null without waiting any longer.
			while (syncThread.isAlive()) {
				try {
					TimeUnit.MILLISECONDS.sleep(200);
				} catch (InterruptedException e) {
					handler.handleException(e);
					return null;
				}
			}
		// Null means canceled or interrupted; otherwise the map may be empty, for instance when
		// the thread reports no paths.
		if (syncThread.isCanceled()) {
			return null;
		}
		
		if (syncThread.getRelativePathsOfSynchronizedNodes() != null) {
			resultRelativePaths.putAll(syncThread.getRelativePathsOfSynchronizedNodes());
		}
		
		return resultRelativePaths;
	}
}
