package com.dravanix.client.sync.workers;

import com.dravanix.async.thread.IExceptionHandler;
import com.dravanix.client.IClientContext;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.sync.event.ClientSyncCanceledForbiddenFilenameEvent;
import com.dravanix.client.sync.event.ClientSyncConfirmationFinishedEvent;
import com.dravanix.client.sync.event.ClientSyncConfirmationStartedEvent;
import com.dravanix.client.sync.event.ClientSyncConflictResolutionCanceledEvent;
import com.dravanix.client.sync.event.ClientSyncConflictResolutionFinishedEvent;
import com.dravanix.client.sync.event.ClientSyncConflictResolutionStartedEvent;
import com.dravanix.client.sync.event.ClientSyncDataRoomLimitReachedEvent;
import com.dravanix.client.sync.event.ClientSyncDialogEntryUpdatedEvent;
import com.dravanix.client.sync.event.ClientSyncFileIndexedEvent;
import com.dravanix.client.sync.event.ClientSyncFileIndexingFinishedEvent;
import com.dravanix.client.sync.event.ClientSyncFileIndexingStartedEvent;
import com.dravanix.client.sync.event.ClientSyncFileScannedEvent;
import com.dravanix.client.sync.event.ClientSyncFileSynchronizationFinishedEvent;
import com.dravanix.client.sync.event.ClientSyncFileSynchronizationSkippedEvent;
import com.dravanix.client.sync.event.ClientSyncFileSynchronizationStartedEvent;
import com.dravanix.client.sync.event.ClientSyncShareUpToDateEvent;
import com.dravanix.client.sync.event.ClientSyncSynchronizationFailedEvent;
import com.dravanix.client.sync.event.ClientSyncSynchronizationFinishedEvent;
import com.dravanix.client.sync.event.ClientSyncSynchronizationStartedEvent;
import com.dravanix.client.sync.event.ClientSyncTerminatedEvent;
import com.dravanix.client.sync.event.ClientSyncWorkspaceResolutionCanceledEvent;
import com.dravanix.client.sync.event.ClientSyncWorkspaceResolutionStartedEvent;
import com.dravanix.client.sync.exception.DiskSpaceFullException;
import com.dravanix.client.sync.exception.NoShareWorkspaceDefinedException;
import com.dravanix.client.sync.exception.SyncException;
import com.dravanix.client.sync.filesystem.IFileFinder;
import com.dravanix.client.sync.filesystem.LocalFile;
import com.dravanix.client.sync.filesystem.SyncFileIO;
import com.dravanix.client.sync.filtering.FilesSyncFilterChain;
import com.dravanix.client.sync.resolution.SyncStatusMetadata;
import com.dravanix.client.sync.resolution.queue.ISyncResolutionQueue;
import com.dravanix.client.sync.resolution.queue.SyncQueueEntry;
import com.dravanix.client.sync.resolution.queue.SyncQueueEntryComparator;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryIndexedStatus;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryStatusRequiredAction;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntrySynchronizedStatus;
import com.dravanix.client.sync.stat.SyncQueueStatisticsCalculator;
import com.dravanix.client.sync.stat.TreeStatistics;
import com.dravanix.client.sync.status.ISyncStatusManager;
import com.dravanix.client.sync.status.SyncDataEntry;
import com.dravanix.client.sync.workspace.IShareWorkspaceResolver;
import com.dravanix.dto.FolderDTO;
import com.dravanix.exception.CannotOpenFileException;
import com.dravanix.exception.CryptoRuntimeException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IAccessible;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.util.Assert;
import com.dravanix.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

/**
 * Synchronizes a share with its local workspace folder.
 */
@Log4j2
public class FileSynchronizingThread extends Thread implements ISyncThreadCallback
{
	private static final String FILE_SEPARATOR = File.separator;
	private static final String PROPERTY_NAME_SHARE_SYNC_DOWNLOAD_WITHOUT_ASKING = "dravanix.client.share.sync.download.unsynched.files.silently";

	/**
	 * Size of batch containing the uuids of nodes queried for their release status at once.
	 */
	private static final int MAX_BATCH_SIZE_OF_NODES_TO_CHECK_FOR_RELEASE = 50;

	/**
	 * Callbacks waiting for a batched release check. They are flushed at 50 entries and at the end
	 * of indexing.
	 */
	private final List<INodeReleasedSyncCallback> nodeReleasedSyncCallbacks = new LinkedList<>();

	private IClientEventPublisher publisher;
	private IShareWorkspaceResolver resolver;
	private IClientContext client;
	private IShare share;
	private IExceptionHandler exceptionHandler;
	private SyncComparisonHelper comparisonHelper;
	private IServiceWrapper service;
	private ISyncStatusManager syncManager;
	private IFileFinder fileFinder;
	private ISyncUICallback parentControlCallback;
	private ISyncCallback callback;
	private SyncFileIO fileIO;
    private volatile boolean terminated = false;
    private ISyncResolutionQueue syncQueue;
	/**
	 * Null until read from the configuration.
	 */
	private Boolean downloadNewFilesWithoutAsking = null;
	private FilesSyncFilterChain fileFilter;
	/**
	 * Event scope handed to the file IO.
	 */
	private int eventScope;
	/**
	 * Set from another thread through confirmSynchronization() and polled by
	 * waitForSynchronizationConfirmation.
	 */
	private volatile boolean synchronizationConfirmedByUser = false;
	/**
	 * Null or empty means the whole share is indexed, as does a list that contains the share uuid.
	 */
	private List<String> nodesToSynchronize = null;
	private boolean roomLimitReached = false;
	/**
	 * Relative paths of the nodes requested for synchronization, keyed by node uuid.
	 * The path is relative to the share folder, e.g. <em>&lt;folder-node-uuid&gt;: /folder</em>
	 */
	private Map<String, String> relativePathsOfSynchronizedNodes = null;
	/**
	 * Contains paths of nodes with forbidden names.
	 */
	private List<String> nodesWithForbiddenPaths = null;

	/**
	 * Create new thread for folder synchronization
	 *
	 * @param callback - callback implementation for communication with exclusive module using synchronization.
	 */
	public FileSynchronizingThread(IClientContext client, IServiceWrapper service, IClientEventPublisher publisher,
			IShareWorkspaceResolver resolver, IShare share, ISyncStatusManager syncManager, ISyncResolutionQueue syncQueue,
			IFileFinder fileFinder, ISyncCallback callback, ISyncUICallback parentControlCallback, IExceptionHandler exceptionHandler,
			int eventScope )
	{
		this.client = client;
		this.service = service;
		this.publisher = publisher;
		this.resolver = resolver;
		this.share = share;
		this.syncManager = syncManager;
		this.syncQueue = syncQueue;
		this.fileFinder = fileFinder;
		this.parentControlCallback = parentControlCallback;
		this.callback = callback;
		this.exceptionHandler = exceptionHandler;
		this.eventScope = eventScope;
		comparisonHelper = new SyncComparisonHelper();
	}

	private void addSingleNodeToQueue(ISyncResolutionQueue queue, String wsPath, List<String> nodesUuid)
        throws NoShareWorkspaceDefinedException, CannotOpenFileException
    {
        // Recreated on every call, so the map only holds nodes of the latest request. Nodes that
        // were skipped or not reached have no entry.
        relativePathsOfSynchronizedNodes = new HashMap<>(nodesUuid.size());
        for (var nodeUuid : nodesUuid)
        {
            INode node = findRemoteNode(nodeUuid);
            log.info("adding node [{}] to queue", node);
            if (node == null)
            {
                log.warn("The node with requested uuid [{}] was not found in the dataroom.", nodeUuid);
                continue;
            }

            // During full indexing such files are queued as REMOTE_INCOMPLETE. Here, a requested
            // file node in any state other than 3 is dropped without a queue entry.
            if (IFileNode.class.isAssignableFrom(node.getClass()) && (((IFileNode) node).getState() != 3))
            {
                log.warn("The node with requested uuid  [{}] cannot be synchronized since it is not completely transferred yet or is being prepared for deletion.", nodeUuid);
                continue;
            }

            List<INode> nodePathFromRoot = new LinkedList<>();
            INode currentNode = node;
            // Collect the node and its ancestors up to the share root
            nodePathFromRoot.add(node);
            // Walks parent uuids up to the direct children of the share. For a node whose parent
            // is the share itself, no ancestors are added.
            while (!currentNode.getParentUuid().equals(share.getUuid()))
            {
                INode parentNode = findRemoteNode(currentNode.getParentUuid());
                nodePathFromRoot.add(parentNode);
                currentNode = parentNode;
            }
            // Reversed so that comparison runs from the root down. For c in b in a, the list [c,
            // b, a] becomes [a, b, c] and the path grows "/a", "/a/b", "/a/b/c", so parent folders
            // are compared before their children.
            Collections.reverse(nodePathFromRoot);
            // Compare every node on the path from the root down to the requested node
            String localTargetPath = "";
            for (INode nodeInSync : nodePathFromRoot)
            {
                // The first argument is the share-prefixed display path of the parent, used only
                // when reporting a forbidden name.
                localTargetPath += FILE_SEPARATOR + findNodeName(share.getName() + localTargetPath, nodeInSync);
                String absolutePath = wsPath + localTargetPath;
                LocalFile currentPathInShare = fileFinder.findFile(absolutePath);
                log.info("Comparing file '{}' for synchronisation with node {}...", currentPathInShare.getName(), localTargetPath);
                compareFile(queue, nodeInSync, currentPathInShare, nodeInSync.getParentUuid());
            }

            // The requested node's own local file is looked up again after all its ancestors were
            // compared.
            var absolutePath = wsPath + localTargetPath;
            LocalFile currentPathInShare = fileFinder.findFile(absolutePath);
            // Read from the configuration once per thread; a missing value counts as false.
            if (downloadNewFilesWithoutAsking == null)
            {
                var flag = (Boolean) client.getConfigManager().findValue(PROPERTY_NAME_SHARE_SYNC_DOWNLOAD_WITHOUT_ASKING);
                downloadNewFilesWithoutAsking = (flag != null ? flag : false);
            }

            // Access is checked only for shares with security level 20 or higher. The exception is
            // not caught in sync() and is reported by run() as a failed synchronization.
            if ((share.getSecurityLevel() >= 20)
                && (node instanceof IAccessible) && !client.getAccessManager().isNodeReleasedForLoggedInUser((IAccessible) node))
            {
                throw new IllegalStateException("Access has not yet been granted for this Node. [" + node.getName() + " - " + node.getUuid() + "]");
            }

            if (!currentPathInShare.isExists() && Boolean.FALSE.equals(downloadNewFilesWithoutAsking))
            {
                final ISyncCallback.DownloadConfirmationStatus status = callback.confirmDownload(currentPathInShare, exceptionHandler);
                // Only a missing local file needs confirmation. CANCEL stops the loop, so the
                // remaining requested nodes are neither compared nor recorded. Any other answer
                // lets the download go ahead, and DO_NOT_ASK_AGAIN also persists the setting.
                switch (status)
                {
                    case CANCEL:
                        terminate();
                        return;
                    case DO_NOT_ASK_AGAIN:
                        {
                            client.getConfigManager().saveValue(PROPERTY_NAME_SHARE_SYNC_DOWNLOAD_WITHOUT_ASKING, true);
                            downloadNewFilesWithoutAsking = true;
                        }
                        break;
                }
            }
            // remember the path of the synchronized node relative to the share folder
            relativePathsOfSynchronizedNodes.put(nodeUuid, localTargetPath);
        }
    }

    private String buildDisplayNameInShare(String wsPath, String absoluteFilePath)
    {
    	// wsPath must be a prefix of absoluteFilePath.
    	String relativePath = absoluteFilePath.substring(wsPath.length());
    	return share.getName() + relativePath;
    }

	/**
     * Calculates statistics for transfer summary.
     *
     * @param queue sync queue to calculate
     * @return transfer statistics
     */
    protected TreeStatistics calculateTransferStatistics(ISyncResolutionQueue queue)
    {
        final SyncQueueStatisticsCalculator queueCalculator = new SyncQueueStatisticsCalculator();
        return queueCalculator.calculateDownloadStatus(queue);
    }

    public Map<String, Boolean> checkBatchOfNodesReleased(List<String> nodesToSyncUuids)
    {
        return service.areNodesReleased(nodesToSyncUuids);
    }

    public boolean checkNodePartiallyUploaded(INode necessaryNode)
    {
    	// Folders and null are never reported as partially uploaded.
    	return necessaryNode instanceof IFileNode && ((IFileNode) necessaryNode).getState() != 3;

    }

    private void checkRemoteNode(ISyncResolutionQueue queue, INode remoteNodeToCheck, String absolutePath, String targerUuid)
        throws NoShareWorkspaceDefinedException
    {
        // If no local file object is found, the remote node is not compared and gets no queue
        // entry.
        LocalFile currentPathInShare = fileFinder.findFile(absolutePath);
        if (currentPathInShare != null)
        {
            compareFile(queue, remoteNodeToCheck, currentPathInShare, targerUuid);
        }
        else
        {
    	    log.warn("Skipped file comparison. Can not find file '{}' for sync target [{}]", absolutePath, targerUuid);
        }
    }

    /**
     * Compares a remote file/folder with a local path and updates the synchronization data accordingly.<br/>
     * After applying the logic to this method the sync entry is added to the queue for all affected comparisons.
     *
     * @param queue sync queue
     * @param remoteNode the remote node associated with the local file at the given path
     * @param localFile the local path to be compared for synchronization with the remote file
     * @param targetUuid the final target UUID where the given remote node will be synchronized to.
     * @throws NoShareWorkspaceDefinedException if the share workspace cannot be resolved
     */
    private void compareFile(ISyncResolutionQueue queue, INode remoteNode, LocalFile localFile, String targetUuid)
        throws NoShareWorkspaceDefinedException
    {
		Assert.notNull(localFile, "Provided file for synchronisation must not be undefined for comparison.");
		publisher.publish(new ClientSyncFileScannedEvent());
		log.info("Sync: Comparing file '{}'", localFile);

		// Counts only entries added directly in this method. Deferred callbacks publish their own
		// ClientSyncFileIndexedEvent when they run, so they are not counted here a second time.
		int filesAddedToQueue = 0;

		// remoteNode is null for local-only files, and checkNodePartiallyUploaded returns false
		// then, so this branch only ever sees incomplete remote file nodes.
		if(checkNodePartiallyUploaded(remoteNode))
		{
			log.info("Node is partially uploaded to [{}]", targetUuid);
			enqueueSkippedNode(queue, remoteNode, localFile, true);
			filesAddedToQueue = 1;
		}
		else if ((remoteNode != null) && !localFile.isExists())
		{
			// only remote object created/existed
			log.info("Node [{}] exists but file [{}] does not exist", remoteNode.getName(), localFile.getAbsolutePath());
			enqueueNodeReleasedAndExecuteIfNecessary(new INodeReleasedSyncCallback(queue, remoteNode, localFile)
			{
				@Override
				public void actionOnNodeReleased() throws Exception
				{
					enqueueRemoteNode(getSyncQueue(), getNode(), getFile());
					publisher.publish(new ClientSyncFileIndexedEvent());
				}
			});
		}
 		else if ((remoteNode == null) && localFile.isExists())
 		{
 			// only local object created/existed
 			log.info("Node is null but file [{}] exists", localFile.getAbsolutePath());
 			enqueueLocalFile(queue, localFile, targetUuid);
 			filesAddedToQueue = 1;
 		}
 		/*
	   	  From this point on local and remote file exist...
	   	  We check if we already have sync data for the remote file
	    */
		else if (localFile.isExists() && (remoteNode != null))
 		{
 			log.info("Node [{}] exists and file [{}] exists", remoteNode.getName(), localFile.getAbsolutePath());
 			SyncDataEntry finalStatus = syncManager.findSyncStatus(share.getUuid(), remoteNode.getUuid());
 			String wsPath = resolver.resolveWorkspacePath(share);
 			// The path relative to the workspace folder is the key sync data is stored under. For
 			// example, wsPath "/home/u/Docs" and file "/home/u/Docs/a/b.txt" give "/a/b.txt".
 			String localPath = localFile.getAbsolutePath().substring(wsPath.length());

			/*
			 * No sync data for this uuid: check if there is an older entry with the same path
			 * and assign this sync information to this uuid so we don't lose sync data!
			 */
			if(finalStatus == null)
			{
				SyncDataEntry oldSyncDataEntry = syncManager.lookupStatusByFile(share.getUuid(), localPath);
				if(oldSyncDataEntry != null)
				{
					// Remove old entry by old uuid but with path of current object...
					syncManager.removeStatus(share.getUuid(), oldSyncDataEntry.getUuid());
					// Set new uuid and reinsert...
					oldSyncDataEntry.setUuid(remoteNode.getUuid());
					// Re-added under the new uuid and used as the baseline below. A node that got
					// a new uuid at an unchanged path is therefore compared against its old sync
					// data instead of being treated as created on both sides. The removal above
					// has to happen first, while the entry still carries the old uuid.
					syncManager.addOrUpdateStatus(share.getUuid(), oldSyncDataEntry);
					finalStatus = oldSyncDataEntry;
				}
			}

 			// The display path is prefixed with the share name; the example above gives
 			// "Docs/a/b.txt". It is captured by the callbacks below.
 			String localSyncPath = buildDisplayNameInShare(wsPath, localFile.getAbsolutePath());
 			if (finalStatus != null)
 			{
 			    // Check if path has changed... Rename and reinsert if necessary...
 			    if(!finalStatus.getRelativePath().equals(localPath))
 				{
 					// The entry is re-added after the path change so that later lookups by the new
 					// relative path find it.
 					finalStatus.setRelativePath(localPath);
 					syncManager.removeStatus(share.getUuid(), remoteNode.getUuid());
 					syncManager.addOrUpdateStatus(share.getUuid(), finalStatus);
				}
 				// Only differing pairs go further. A pair that has sync data and still matches
 				// adds nothing to the queue and publishes no indexed event.
 				if (!filesEqual(remoteNode, localFile))
 				{
					final SyncDataEntry finalSyncDataEntry = finalStatus;
					enqueueNodeReleasedAndExecuteIfNecessary(new INodeReleasedSyncCallback(queue, remoteNode, localFile)
					{
						@Override
						public void actionOnNodeReleased() throws Exception
						{
							LocalFile localFile = getFile();
							INode remoteNode = getNode();
							ISyncResolutionQueue syncQueue = getSyncQueue();

							boolean localUpdated = comparisonHelper.fileUpdatedAfterSync(localFile, finalSyncDataEntry);
							boolean remoteUpdated = comparisonHelper.nodeUpdatedAfterSync(remoteNode, finalSyncDataEntry);

							// Node was requested for synchronization: let the user decide how to handle the file
							if (nodesToSynchronize != null && nodesToSynchronize.contains(remoteNode.getUuid()))
							{
								// For a requested node the user decides. DOWNLOAD_REMOTE_FILE
								// queues a forced download, CANCEL terminates the whole sync, and
								// any other answer leaves the node out of the queue.
								ISyncCallback.SingleFileOpenConfirmationStatus singleFileOpenConfirmationStatus = FileSynchronizingThread.this.callback.confirmOpenSingleFile(localFile, exceptionHandler);
								log.debug("single file open confirmation status is: {}", singleFileOpenConfirmationStatus);
								switch (singleFileOpenConfirmationStatus)
								{
									case CANCEL:
										terminate();
										return;
									case DOWNLOAD_REMOTE_FILE:
										syncQueue.add(new SyncQueueEntry(remoteNode, localFile, SyncQueueEntryIndexedStatus.REMOTE_UPDATED_MANUALLY_RESOLVED, targetUuid, new SyncStatusMetadata(remoteNode,  localFile), localSyncPath));
										break;
									default:
										break;
								}
							}
							else
							{
								// If neither side changed since the last sync, nothing is queued,
								// but the indexed event is still published.
								log.info("Local file updated: {} - Remote node updated: {}", localUpdated, remoteUpdated);
								if (localUpdated && remoteUpdated) // both local and remote are updated
								{
									log.info("Adding entry to sync queue with status both updated");
									syncQueue.add(new SyncQueueEntry(remoteNode, localFile, SyncQueueEntryIndexedStatus.BOTH_UPDATED, targetUuid, new SyncStatusMetadata(remoteNode, localFile), localSyncPath));
								}
								else if (localUpdated) // locally updated...
								{
									log.info("Adding entry to sync queue with status local updated");
									syncQueue.add(new SyncQueueEntry(remoteNode, localFile, SyncQueueEntryIndexedStatus.LOCAL_UPDATED, targetUuid, new SyncStatusMetadata(remoteNode, localFile), localSyncPath));
								}
								else if (remoteUpdated) // remotely updated...
								{
									log.info("Adding entry to sync queue with status remote updated");
									syncQueue.add(new SyncQueueEntry(remoteNode, localFile, SyncQueueEntryIndexedStatus.REMOTE_UPDATED, targetUuid, new SyncStatusMetadata(remoteNode, localFile), localSyncPath));
								}
							}
							publisher.publish(new ClientSyncFileIndexedEvent());
						}
					});
 				}
 			}
 			else if (filesEqual(remoteNode, localFile))
 			{
 				// both exist and are equal, but missing sync status...
 				log.info("Node and file equal... Adding entry to sync queue with status both equal");
 				queue.add(new SyncQueueEntry(remoteNode, localFile, SyncQueueEntryIndexedStatus.BOTH_EQUAL, targetUuid, new SyncStatusMetadata(remoteNode, localFile), localSyncPath));
 				filesAddedToQueue = 1;
 			}
 			else
 			{
 				// Both sides exist without sync data and differ, so the pair is queued as
 				// BOTH_CREATED. That conflict must be settled by resolveConflicts before
 				// createSyncTree runs, because convertUpdateStatus rejects it.
 				enqueueNodeReleasedAndExecuteIfNecessary(new INodeReleasedSyncCallback(queue, remoteNode, localFile)
				{
					@Override
					public void actionOnNodeReleased() throws Exception
					{
						LocalFile localFile = getFile();
						INode remoteNode = getNode();
						getSyncQueue().add(new SyncQueueEntry(remoteNode, localFile, SyncQueueEntryIndexedStatus.BOTH_CREATED, targetUuid, new SyncStatusMetadata(remoteNode, localFile), localSyncPath));
						publisher.publish(new ClientSyncFileIndexedEvent());
					}
				});
 			}
 		}

		if (filesAddedToQueue != 0)
		{
			publisher.publish(new ClientSyncFileIndexedEvent());
		}
	}

    /**
     * Triggered by client when user confirmed synchronized.
     */
    @Override
    public void confirmSynchronization()
    {
        synchronizationConfirmedByUser = true;
    }

    /**
     * Converts an indexed status into the action required for synchronization.
     */
    private SyncQueueEntryStatusRequiredAction convertUpdateStatus(SyncQueueEntryIndexedStatus status)
    {
        // LOCAL_DELETED maps to the same action as REMOTE_CREATED, so a file deleted locally but
        // still present remotely is restored locally, not removed from the share.
        switch (status)
        {
            case LOCAL_CREATED:
                return SyncQueueEntryStatusRequiredAction.UPDATE_REMOTE_MANUALLY_CREATE_NEW;
            case LOCAL_UPDATED:
                return SyncQueueEntryStatusRequiredAction.UPDATE_REMOTE_SILENTLY;
            case LOCAL_UPDATED_MANUALLY_RESOLVED:
                return SyncQueueEntryStatusRequiredAction.UPDATE_REMOTE_MANUALLY_DELETE_EXISTING;
            case LOCAL_DELETED:
            case REMOTE_CREATED:
                return SyncQueueEntryStatusRequiredAction.UPDATE_LOCAL_MANUALLY_CREATE_NEW;
            case REMOTE_UPDATED:
                return SyncQueueEntryStatusRequiredAction.UPDATE_LOCAL_SILENTLY;
            case REMOTE_UPDATED_MANUALLY_RESOLVED:
                return SyncQueueEntryStatusRequiredAction.UPDATE_LOCAL_MANUALLY_DELETE_EXISTING;
            case REMOTE_DELETED:
                return SyncQueueEntryStatusRequiredAction.REMOVE_LOCAL_MANUALLY;
            case BOTH_EQUAL:
                return SyncQueueEntryStatusRequiredAction.IGNORE_MANUALLY;
            case REMOTE_INCOMPLETE:
            	return SyncQueueEntryStatusRequiredAction.SKIP_REMOTE_INCOMPLETE;
            case REMOTE_UNRELEASED:
            	return SyncQueueEntryStatusRequiredAction.SKIP_REMOTE_UNRELEASED;

            // Conflicting statuses must have been resolved before
            case BOTH_CREATED:
            case BOTH_UPDATED:
                throw new IllegalArgumentException(String.format("Not allowed synchronization status found: %s", status));
        }
        throw new IllegalArgumentException(String.format("Unknown synchronization status found: %s", status));
    }

    /**
     * Creates the share root folder.
     *
     * @param wsPath path to workspace folder for given share.
     */
    protected void createShareRootFolder(String wsPath) throws SyncException
    {
        fileIO.createShareRootFolder(wsPath);
    }

    /**
     * Assigns the required action to every queue entry.
     *
     * @param queue
     *            sync queue holding the indexed entries
     */
    protected void createSyncTree(ISyncResolutionQueue queue)
    {
    	List<SyncQueueEntry> allQueueEntries = queue.getAll();
    	for (int i = 0; i < allQueueEntries.size(); i++)
    	{
    		SyncQueueEntry entry = allQueueEntries.get(i);
    		SyncQueueEntryIndexedStatus updateStatus = entry.getIndexedStatus();
            SyncQueueEntryStatusRequiredAction convertedStatus = convertUpdateStatus(updateStatus);
    		log.info("Converting update status from '{}' to '{}'", updateStatus, convertedStatus);
    		entry.setRequiredAction(convertedStatus);
    		publisher.publish(new ClientSyncDialogEntryUpdatedEvent(entry, i));
		}
    }

    /**
     * Do file transfer after proving possible results with user.
     *
     * @param queue sync queue
     * @throws SyncException
     */
    protected void doFileTransfer(ISyncResolutionQueue queue) throws SyncException
    {
    	// Nothing is transferred if forbidden names were found; sync() has already terminated by
    	// then.
    	if (nodesWithForbiddenPaths == null || nodesWithForbiddenPaths.isEmpty())
    		synchronizeEntries(queue.getAll());
    }

    /**
     * Adds a local file to the queue using the appropriate queue entry type (remote deleted vs local created)
     */
    private void enqueueLocalFile(ISyncResolutionQueue queue, LocalFile file, String targetUuid)
        throws NoShareWorkspaceDefinedException
    {
		String wsPath = resolver.resolveWorkspacePath(share);
		String localPath = file.getAbsolutePath().substring(wsPath.length());
		String localSyncPath = buildDisplayNameInShare(wsPath, file.getAbsolutePath());

		// Check if node exists in sync status table...
		SyncDataEntry localSyncEntry = syncManager.lookupStatusByFile(share.getUuid(), localPath);
		// Sync data at this path means the file was synchronized before, so the remote node has
		// been deleted since; without sync data the file is new locally.
		if(localSyncEntry != null)
		{
			// Previous entry existed.. The remote object was deleted!
			queue.add(new SyncQueueEntry(null, file, SyncQueueEntryIndexedStatus.REMOTE_DELETED, targetUuid, new SyncStatusMetadata(null, file), localSyncPath));
		}
		else
		{
			// New local file...
			queue.add(new SyncQueueEntry(null, file, SyncQueueEntryIndexedStatus.LOCAL_CREATED, targetUuid, new SyncStatusMetadata(null, file), localSyncPath));
		}
	}

	/**
	 * Folder nodes run their callback at once. Every other node waits in a batch so that the
	 * release status of up to 50 nodes is fetched with a single service call. Folders are not
	 * release-checked here, so their entries reach the queue before the entries of files found
	 * beside them.
	 */
	private void enqueueNodeReleasedAndExecuteIfNecessary(INodeReleasedSyncCallback callback) throws NoShareWorkspaceDefinedException
	{
		if(callback.getNode() instanceof FolderDTO)
		{
			releaseNode(callback);
		}
		else
		{
			nodeReleasedSyncCallbacks.add(callback);
			if(nodeReleasedSyncCallbacks.size() >= MAX_BATCH_SIZE_OF_NODES_TO_CHECK_FOR_RELEASE)
			{
				executeEnqueuedNodeReleaseChecks();
			}
		}
	}

	/**
	 * Add a remote node. At this point in time, the remote node does not exist locally, but may have existed at the time of the last sync.
	 * If it existed before, then a local node has been removed and needs to be handled.  If it never
	 * existed before, this is a new file in the share and needs to do the silent download.
	 */
	private void enqueueRemoteNode(ISyncResolutionQueue queue, INode remoteNode, LocalFile localFile) throws NoShareWorkspaceDefinedException
	{
		SyncDataEntry syncStatus = syncManager.findSyncStatus(share.getUuid(), remoteNode.getUuid());
		String wsPath = resolver.resolveWorkspacePath(share);
		String localPath = buildDisplayNameInShare(wsPath, localFile.getAbsolutePath());
		// Sync data for this uuid means the node was synchronized before, so it is the local copy
		// that was removed. The target is the node's parent.
		if (syncStatus != null)
		{
			log.debug("File existed after at the previous sync, the local file was removed.");
			queue.add(new SyncQueueEntry(remoteNode, localFile, SyncQueueEntryIndexedStatus.LOCAL_DELETED, remoteNode.getParentUuid(), new SyncStatusMetadata(remoteNode, localFile), localPath));
		}
		else
		{
			log.debug("New file was created in the share. Doing the silent download.");
			queue.add(new SyncQueueEntry(remoteNode, localFile, SyncQueueEntryIndexedStatus.REMOTE_CREATED, remoteNode.getParentUuid(), new SyncStatusMetadata(remoteNode, localFile), localPath));
		}
	}

	/**
	 * Adds a skipped node to the queue, marked either as incomplete or as unreleased.
	 *
     * @param queue Queue to add to
     * @param necessaryNode Node to skip
     * @param localFile LocalFile that reflects the node
     * @param incomplete true, if node incomplete, false otherwise
     * @throws NoShareWorkspaceDefinedException
     */
    private void enqueueSkippedNode(ISyncResolutionQueue queue, INode necessaryNode, LocalFile localFile, boolean incomplete) throws NoShareWorkspaceDefinedException
    {
		String wsPath = resolver.resolveWorkspacePath(share);
		String localPath = buildDisplayNameInShare(wsPath, localFile.getAbsolutePath());
		SyncQueueEntryIndexedStatus status;
		if(incomplete)
		{
			status = SyncQueueEntryIndexedStatus.REMOTE_INCOMPLETE;
		}
		else
		{
			status = SyncQueueEntryIndexedStatus.REMOTE_UNRELEASED;
		}
    	queue.add(new SyncQueueEntry(necessaryNode, localFile, status, necessaryNode.getParentUuid(), new SyncStatusMetadata(necessaryNode, localFile), localPath));
    }

	/**
	 * Runs every pending callback once. Nodes the service reports as not released become
	 * REMOTE_UNRELEASED entries, and released ones run their deferred comparison. The list is
	 * iterated with for-each and cleared only afterwards, so a callback must not add to it while
	 * it runs.
	 */
	private void executeEnqueuedNodeReleaseChecks() throws NoShareWorkspaceDefinedException
	{
		if(nodeReleasedSyncCallbacks.isEmpty())
		{
			return;
		}
		List<String> nodeUuidsToCheck = new ArrayList<>();
		for(INodeReleasedSyncCallback callback: nodeReleasedSyncCallbacks)
		{
			nodeUuidsToCheck.add(callback.getNode().getUuid());
		}
		Map<String, Boolean> nodeToReleaseStatusMap = checkBatchOfNodesReleased(nodeUuidsToCheck);
		for(INodeReleasedSyncCallback callback: nodeReleasedSyncCallbacks)
		{
			ISyncResolutionQueue queueToUpdate = callback.getSyncQueue();
			INode node = callback.getNode();
			LocalFile localFile = callback.getFile();
			if(!nodeToReleaseStatusMap.get(node.getUuid()))
			{
				enqueueSkippedNode(queueToUpdate, node, localFile, false);
				publisher.publish(new ClientSyncFileIndexedEvent());
			}
			else
			{
				releaseNode(callback);
			}
		}
		nodeReleasedSyncCallbacks.clear();
	}

	/**
     * Compares remote node with local LocalFile
     *
     * @param remote remote node
     * @param localFile local file
     * @return boolean
     */
    protected boolean filesEqual(INode remote, LocalFile localFile)
    {
	    // Files match when their modification times match per lastModifiedEquals and their sizes
	    // are equal. Any folder matches a local directory, and a file never matches a directory.
	    // remote must not be null.
	    var doComparison =
	    		IFileNode.class.isAssignableFrom(remote.getClass()) && localFile.isFile();
	    if(doComparison)
		{
			long remoteModifiedMillis = ((IFileNode) remote).getLastModified();
			long remoteSize = ((IFileNode) remote).getContentLength();
			long localModifiedMillis = localFile.getLastModified();
			long localSize = localFile.getSize();
			log.info("Comparing file [{} - {} - {}] with node [{} - {}]", localFile.getAbsolutePath(), localModifiedMillis, localSize, remoteModifiedMillis, remoteSize);
			if (comparisonHelper.lastModifiedEquals(remoteModifiedMillis, localModifiedMillis) && remoteSize == localSize)
			{
				log.info("Files (local/remote) are equal");
				return true;
			}
	    }
	    // compare remote and locally existing folder
	    else if (IFolder.class.isAssignableFrom(remote.getClass()) && localFile.isDirectory())
	    {
	        log.info("Found folder which is equal");
	        return true;
	    }
		log.info("Files (local/remote) are not equal");
	    return false;
    }

    /**
     * Iterates over collection of {@link SyncQueueEntry} to calculate how many files will be created remotely.
     *
     * @param collection collection of SyncQueueEntry
     * @return number of entries to be created remotely
     */
    protected int filesToRemote(List<SyncQueueEntry> collection)
    {
        // Only remote creations are counted, the one action that adds children to the share.
        var filesToRemote = 0;
        for (SyncQueueEntry entry : collection)
        {
            if (SyncQueueEntryStatusRequiredAction.UPDATE_REMOTE_MANUALLY_CREATE_NEW.equals(entry.getRequiredAction()))
            {
                filesToRemote++;
            }
        }
        return filesToRemote;
    }

    private INode findNodeByName(List<INode> nodes, String nodeName)
    {
        if (nodes != null)
        {
            return nodes.stream()
                .filter(node -> node.getName().equals(nodeName))
                .findFirst()
                .orElse(null);
        }
        return null;
    }

    private String findNodeName(String absPath, INode node)
    {
    	if(node != null)
		{
			String nodeName = node.getName();
			// A forbidden name is recorded but returned unchanged, so indexing goes on and sync()
			// cancels only afterwards.
			if(!FileUtil.findFilenameAllowed(nodeName).equals(nodeName))
			{
				if(nodesWithForbiddenPaths == null)
				{
					nodesWithForbiddenPaths = new ArrayList<>();
				}
				nodesWithForbiddenPaths.add(absPath + FILE_SEPARATOR + nodeName);
			}
			return nodeName;
		}
		return null;
	}

	/**
	 * A null child list passes through unfiltered; a filtered result is a new LinkedList.
	 */
	private List<INode> findRemoteChildren(IFolder folder)
    {
        List<INode> children = service.findChildren(folder);
        if (fileFilter != null && fileFilter.getFilters() != null && children != null)
        {
            // Filter the children for rules defined in fileFilter
            return children.stream()
                .filter(child -> fileFilter.acceptByAllFilters(child))
                .collect(Collectors.toCollection(LinkedList::new));
        }
        return children;
    }

    private INode findRemoteNode(String uuid) throws CannotOpenFileException
    {
        INode node = service.getNodeByUuid(uuid);
        // A node rejected by the filter aborts the whole sync. sync() catches the exception,
        // terminates and shows the node name.
        if (fileFilter.getFilters() != null && !fileFilter.acceptByAllFilters(node))
        {
	        throw new CannotOpenFileException("The requested node cannot be loaded since it is not allowed by the filename filter.", node);
        }
        return node;
    }

    public void setNodesToSynchronize(List<String> nodesToSynchronize)
	{
		this.nodesToSynchronize = nodesToSynchronize;
	}

	public Map<String, String> getRelativePathsOfSynchronizedNodes()
	{
		return relativePathsOfSynchronizedNodes;
	}

	/**
     * Indexes children of the folder at given path
     *
     * @param queue sync queue to store files in
     * @param absolutePath parent folder path
     * @throws NoShareWorkspaceDefinedException
     */
    private void indexChildrenRecursively(ISyncResolutionQueue queue, String absolutePath) throws NoShareWorkspaceDefinedException
    {
		if(terminated)
		{
			return;
		}
    	List<LocalFile> localFiles = fileFinder.findChildren(absolutePath);
    	if (localFiles != null)
    	{
    		for (LocalFile localFile : localFiles)
        	{
    			if(terminated)
				{
					return;
				}
    			// Local-only entries get no node and no target uuid.
    			// updateTargetUuidForDirectChildren fills the target in once their parent folder
    			// has been synchronized.
    			compareFile(queue, null, localFile, null);
    			if (localFile.isDirectory())
				{
					indexChildrenRecursively(queue, absolutePath + FILE_SEPARATOR + localFile.getName());
				}
        	}
    	}
	}

    /**
     * Indexes folder recursively and stores compare data into the sync queue.
     *
     * @param queue sync queue to process
     * @param folder DTO with to id and name
     * @param absolutePath absolute path of folder
     * @param rootFolder DTO of current root on checking (differ from share one on recursion)
     * @param rootAbsolutePath absolute path of root folder
     * @throws NoShareWorkspaceDefinedException
     */
    private void indexNodeRecursively(ISyncResolutionQueue queue, IFolder folder, String absolutePath,
    		IFolder rootFolder, String rootAbsolutePath) throws NoShareWorkspaceDefinedException
    {
    	indexNodeRecursivelyHelper(queue, folder, absolutePath, rootFolder, rootAbsolutePath);
		// Flushes whatever is left in the batch after the whole tree has been walked. Without
		// this, up to 49 file nodes below the batch size would never reach the queue.
		executeEnqueuedNodeReleaseChecks();
    }

	/**
	 * Helper method which does not execute the current list of nodes to check against batch check.
	 */
	private void indexNodeRecursivelyHelper(ISyncResolutionQueue queue, IFolder folder, String absolutePath,
											IFolder rootFolder, String rootAbsolutePath) throws NoShareWorkspaceDefinedException
	{
		if(terminated)
		{
			return;
		}
		if (folder != null)
		{
			List<INode> remoteChildren = findRemoteChildren(folder);
			List<LocalFile> localChildren = fileFinder.findChildren(absolutePath);
			if(remoteChildren != null)
			{
				// check all children from dataroom
				for (INode remoteNode : remoteChildren)
				{
					if(terminated)
					{
						return;
					}
					/* parent is a folder */
					String path = absolutePath + FILE_SEPARATOR +
							findNodeName(absolutePath.replaceFirst(Pattern.quote(rootAbsolutePath), Matcher.quoteReplacement(rootFolder.getName())), remoteNode);
					checkRemoteNode(queue, remoteNode, path, remoteNode.getParentUuid());

					// descend into remote sub-folders
					if (IFolder.class.isAssignableFrom(remoteNode.getClass()))
					{
						indexNodeRecursivelyHelper(queue, (IFolder) remoteNode, path, rootFolder, rootAbsolutePath);
					}
				}
			}
			// The local-only pass needs the remote child list. If it is null, no local child at
			// this level is indexed.
			if(localChildren != null && remoteChildren != null)
			{
				// check only local children which are not presented in remote
				for (LocalFile localFile : localChildren)
				{
					if(terminated)
					{
						return;
					}
					// Names are compared exactly. A local file without a remote child of the same
					// name is treated as local-only, and its whole subtree is indexed without
					// remote counterparts.
					INode filterNode = findNodeByName(remoteChildren, localFile.getName());
					if (filterNode == null)
					{
						compareFile(queue, null, localFile, folder.getUuid());
						if (localFile.isDirectory())
						{
							indexChildrenRecursively(queue, absolutePath + FILE_SEPARATOR + localFile.getName());
						}
					}
				}
			}
		}
	}

    @Override
    public boolean isCanceled()
    {
        return terminated;
    }

    /**
     * Unlike isCanceled(), which reports the termination flag, this reports whether the thread
     * itself has finished running.
     */
    @Override
    public boolean isTerminated()
    {
        return getState() == Thread.State.TERMINATED;
    }

    /**
	 * Populates the sync queue, either by indexing the whole share or only the requested nodes.
	 *
	 * @param queue sync queue
	 * @param wsPath workspace path
	 * @param nodesToSynchronize list of nodes to synchronize manually one by one
	 * @throws NoShareWorkspaceDefinedException
	 * @throws CannotOpenFileException
	 */
    private void populateSynchronizationQueue(ISyncResolutionQueue queue, String wsPath, List<String> nodesToSynchronize)
        throws NoShareWorkspaceDefinedException, CannotOpenFileException
    {
		log.info("Populating synchronization queue...");
    	boolean isCompleteIndexRequired =
			nodesToSynchronize == null || nodesToSynchronize.isEmpty() || nodesToSynchronize.contains(share.getUuid());

		if (isCompleteIndexRequired)
		{
			log.info("Full index required for sync...");
			indexNodeRecursively(queue, share, wsPath, share, wsPath);
		}
		else
		{
			log.debug("Synchronization of a single file was requested, e.g. via direct file open request.");
			// Only the requested nodes and their ancestors are added to the sync queue
			addSingleNodeToQueue(queue, wsPath, nodesToSynchronize);
			// The same flush for a request for single nodes, whose few nodes rarely fill a batch.
			executeEnqueuedNodeReleaseChecks();
		}
	}

	/**
	 * Used to check if queue need to be synchronized.
	 *
	 * @param queue
	 * @return
	 */
	protected boolean queueNotEmpty(ISyncResolutionQueue queue)
	{
		return !queue.getAll().isEmpty();
	}

	/**
	 * Recalculate sync status to pass queue entries which have BOTH_EQUAL, LOCAL*, REMOTE* statuses
	 * into dest sync status table.
	 *
	 * @param queue
	 * @param wsPath
	 */
	private void recalculateSyncStatus(List<SyncQueueEntry> queue, String wsPath)
	{
		log.debug("Recalculation of sync status triggered");
		if(terminated)
		{
			return;
		}
		if(queue != null)
		{
			for (SyncQueueEntry entry : queue)
			{

				if(terminated)
				{
					return;
				}

                // Rebuild the local file from its absolute path to get its current state
				LocalFile localObject = fileFinder.findFile(entry.getFile().getAbsolutePath());
				// The workspace prefix is stripped as in compareFile, so the keys match those
				// stored during indexing.
				String localPath = localObject.getAbsolutePath().substring(wsPath.length());
				SyncQueueEntrySynchronizedStatus status = entry.getSynchronizedStatus();
				// Entries skipped because their file vanished or their remote node was incomplete
				// or unreleased keep their previous sync data.
				if(status != SyncQueueEntrySynchronizedStatus.SKIPPED_FILE_NOT_FOUND
						&& status != SyncQueueEntrySynchronizedStatus.SKIPPED_REMOTE_INCOMPLETE
						&& status != SyncQueueEntrySynchronizedStatus.SKIPPED_REMOTE_UNRELEASED)
				{
					if (localObject.isExists())
					{
						SyncDataEntry.Type type;
						// Directories are stored with 0 for both modification time and length.
						long lastModified = 0;
						long length = 0;

						if (localObject.isDirectory())
						{
							type = SyncDataEntry.Type.DIRECTORY;
						}
						else
						{
							type = SyncDataEntry.Type.FILE;
							lastModified = localObject.getLastModified();
							length = localObject.getSize();
						}
						SyncDataEntry syncEntry = new SyncDataEntry(entry.getNode().getUuid(), localPath, type, lastModified, length);
						syncManager.addOrUpdateStatus(share.getUuid(), syncEntry);
					}
					else
					{
						// object does not exist locally... Check if we have sync data and remove if necessary
						SyncDataEntry syncEntry = syncManager.lookupStatusByFile(share.getUuid(), localPath);
						if (syncEntry != null)
						{
							syncManager.removeStatus(share.getUuid(), syncEntry.getUuid());
						}
					}
				}
			}
		}
	}

    /**
     * Releases a node for synchronization if required. Rethrows any exception out of this method.
     * Executes callback.
     *
     * @param callback the to be executed callback.
     */
    private void releaseNode(INodeReleasedSyncCallback callback) throws NoShareWorkspaceDefinedException
    {
        // A NoShareWorkspaceDefinedException is passed out unchanged so that sync() can handle it.
        // Any other failure from the callback becomes unchecked and reaches run().
        try
        {
            callback.actionOnNodeReleased();
        }
        catch (Exception e)
        {
            if(e.getClass().isAssignableFrom(NoShareWorkspaceDefinedException.class))
            {
                throw (NoShareWorkspaceDefinedException) e;
            }
            throw new RuntimeException("Can not release node", e);
        }
    }

    /**
     * Check if remote queue limit reached.
     *
     * @param queue collection of sync entries
     * @return boolean
     */
    protected boolean remoteLimitReached(List<SyncQueueEntry> queue)
    {
        // Counts only the direct children of the share plus the entries to be created remotely.
        // For example, 95 existing children and 10 new entries against a maximum of 100 exceed the
        // limit.
        int currentRemoteFilesSize = service.findChildren(share).size();
        int remoteFilesAddSize = filesToRemote(queue);
        int projectedSize = remoteFilesAddSize + currentRemoteFilesSize;
        int maxSize = client.getMaxSizeDataroom();
        if ((projectedSize) > maxSize)
        {
        	log.info("Remote limit reached: files to add size (bytes): {}, current size: {}, max size: {})",
        		remoteFilesAddSize, currentRemoteFilesSize, maxSize);
            return true;
        }
        return false;
    }

    /**
     * @param entry to be removed from local filesystem
     * @throws SyncException
     */
    private void removeLocalEntry(SyncQueueEntry entry) throws SyncException
    {
        fileIO.removeLocalFileOrFolder(entry);
    }


    /**
     * Resolve any remaining logical conflicts.
     * @param queue Queue containing these conflicts.
     */
    private void resolveLogicalConflicts(ISyncResolutionQueue queue)
	{
		List<SyncQueueEntry> allQueueEntries = queue.getAll();
		// Sorted before the scan; synchronizeEntries sorts the entries again before transferring.
		sortSyncQueryCollection(allQueueEntries);

		for (SyncQueueEntry entry: allQueueEntries)
		{
			LocalFile localFile = entry.getFile();
			INode remoteNode = entry.getNode();
    		SyncQueueEntryIndexedStatus indexedStatus = entry.getIndexedStatus();
    		/*
	    		Remote deleted: we check if the local folder still exists and if new files will be added there.
    		 */
			if (indexedStatus == SyncQueueEntryIndexedStatus.REMOTE_DELETED &&
					localFile.isExists() && localFile.isDirectory() && uploadingInFolderPlanned(allQueueEntries, localFile.getAbsolutePath()))
			{
				if(remoteNode != null)
				{
					entry.setIndexedStatus(SyncQueueEntryIndexedStatus.BOTH_EQUAL);
				}
				else
				{
					// We have to make sure to create remote folders if they have been removed but new files in there are added...
					log.debug("Forcing remote folder to be created if it was removed in share but a new file was added there locally.");
					entry.setIndexedStatus(SyncQueueEntryIndexedStatus.LOCAL_CREATED);
				}
			}
		}
	}

	@Override
	public void run()
	{
		// initialize
		fileIO = new SyncFileIO(client, service, publisher, fileFinder, eventScope);
	    try
	    {
	        sync();
	    }
	    catch (Exception ex)
	    {
			publisher.publish(new ClientSyncSynchronizationFailedEvent());
	        log.error("Synchronization failed.", ex);
			exceptionHandler.handleException(ex);
	    }
	    // These events are published after sync() returns, even when it ended with an exception.
	    if (roomLimitReached)
	    {
			publisher.publish(new ClientSyncDataRoomLimitReachedEvent(
				client.getMaxSizeDataroom(), service.findChildren(share).size(), filesToRemote(syncQueue.getAll())));
	    }

	    if (terminated)
	    {
	        publisher.publish(new ClientSyncTerminatedEvent());
	    }
	}

	public void setFileFilter(FilesSyncFilterChain filter)
	{
		this.fileFilter = filter;
	}

	/**
	 * Sort the given collection of sync entries to optimize processing.
	 *
	 * @param queue sync queue to sort.
	 */
	private void sortSyncQueryCollection(List<SyncQueueEntry> queue)
	{
		try
		{
			Collections.sort(queue, new SyncQueueEntryComparator());
		}
		catch (Exception e) {
			log.debug("error occurred during sorting, continuing unsorted", e);
			StringBuilder sb = new StringBuilder();
			for (SyncQueueEntry entry : queue) {
				sb.append(SyncQueueEntryComparator.getSyncQueryLogEntry(entry)).append('\n');
			}
			log.error("Can not sort given sync entries:\n {}", sb);
		}
	}

	/**
	 * Run folder synchronization.
	 */
	protected void sync()
	{
		String wsPath;

		publisher.publish(new ClientSyncWorkspaceResolutionStartedEvent());

		try
		{
			wsPath = resolver.resolveWorkspacePath(share);
		}
		catch (NoShareWorkspaceDefinedException ex)
		{
			// A workspace that cannot be resolved ends the sync with only the canceled event; no
			// failure is reported.
			publisher.publish(new ClientSyncWorkspaceResolutionCanceledEvent());
			log.error("Workspace location dialog was closed. Canceling the synchronization.", ex);
			return;
		}

		try
		{
			createShareRootFolder(wsPath);
		}
		catch (SyncException ex)
		{
			publisher.publish(new ClientSyncSynchronizationFailedEvent());
			log.error("Failed to create the sync folder.", ex);
			exceptionHandler.handleException(ex);
			return;
		}

		// Clear the cached sync status and the cached share before indexing
		syncManager.clearCache(share.getUuid());
		client.getShareCache().removeShareFromCache(share);

		try
		{
			publisher.publish(new ClientSyncFileIndexingStartedEvent());
			populateSynchronizationQueue(syncQueue, wsPath, nodesToSynchronize);

			// Forbidden names collected during indexing cancel the sync before any transfer.
			if (nodesWithForbiddenPaths != null && !nodesWithForbiddenPaths.isEmpty())
			{
				publisher.publish(new ClientSyncCanceledForbiddenFilenameEvent());
				terminate();
				waitForParentDialogShown();
				callback.showInvalidFilePathsMessage(nodesWithForbiddenPaths);
			}

			// Check if we have to terminate while scanning...
			if (terminated)
			{
				return;
			}

			publisher.publish(new ClientSyncFileIndexingFinishedEvent());

			// Indicate that this is a partial sync status update, i.e. only specific nodes were requested.
	        final boolean partialSyncUpdate = nodesToSynchronize != null && !nodesToSynchronize.isEmpty();

			// An empty queue still finalizes the sync status, so the share is recorded as up to
			// date.
			if (!queueNotEmpty(syncQueue))
			{
				updateSyncStatus(syncQueue, partialSyncUpdate);
	    		publisher.publish(new ClientSyncShareUpToDateEvent());
	    		return;
	    	}

			publisher.publish(new ClientSyncConflictResolutionStartedEvent());
        	// A false result means the user cancelled the conflict dialog; nothing has been
        	// transferred at this point.
        	if (!callback.resolveConflicts(syncQueue, exceptionHandler, this, parentControlCallback, wsPath, share.getName()))
            {
				publisher.publish(new ClientSyncConflictResolutionCanceledEvent());
                return;
            }
       		resolveLogicalConflicts(syncQueue);
			publisher.publish(new ClientSyncConflictResolutionFinishedEvent());

        	createSyncTree(syncQueue);

        	// Show confirmation dialog...
        	TreeStatistics stats = calculateTransferStatistics(syncQueue);
			publisher.publish(new ClientSyncConfirmationStartedEvent(stats));

        	// Allow to cancel the confirmed synchronization...
        	if(!waitForSynchronizationConfirmation())
            {
				publisher.publish(new ClientSyncConflictResolutionCanceledEvent());
                return;
            }

			publisher.publish(new ClientSyncConfirmationFinishedEvent());

        	// The limit is checked after user confirmation and before any transfer. run()
        	// publishes the limit event once sync() has returned.
        	if (remoteLimitReached(syncQueue.getAll()))
	    	{
	    		roomLimitReached = true;
	    		return;
	    	}

        	try
        	{
				publisher.publish(new ClientSyncSynchronizationStartedEvent(syncQueue.getAll().size()));
				doFileTransfer(syncQueue);
	            // After termination during the transfer, the sync status is left as it was.
	            if (!terminated)
	            {
					updateSyncStatus(syncQueue, partialSyncUpdate);
					publisher.publish(new ClientSyncSynchronizationFinishedEvent());
	            }
        	}
        	catch (Exception ex)
        	{
        		log.error("Synchronization error.", ex);
	            terminate();
	            if (exceptionHandler != null)
	            {
	            	exceptionHandler.handleException(ex);
	            }
        	}
		}
		catch (NoShareWorkspaceDefinedException ex)
		{
			log.error("Unable to synchronize the share ["+  share.getUuid() + "]", ex);
            terminate();
			exceptionHandler.handleException(ex);
		}
		catch (CannotOpenFileException ex)
		{
			log.error("File violates filter rules.", ex);
			terminate();
			callback.showInvalidFilenameMessage(ex.getNode().getName());
		}
	}

    /**
     * Synchronizes given list of entries.
     *
     * @param entries entries collection to be synchronized
     * @throws SyncException if synchronisation can not be finished
     */
	private void synchronizeEntries(List<SyncQueueEntry> entries) throws SyncException
	{
		if (entries != null)
		{
			sortSyncQueryCollection(entries);
			for (int i = 0; i < entries.size(); i++)
			{
				SyncQueueEntry entry = entries.get(i);
				try
				{
					if (terminated)
					{
						return;
					}
					SyncQueueEntryStatusRequiredAction requiredAction = entry.getRequiredAction();
					// Skipped entries are only marked and reported; nothing is transferred for
					// them.
					if (requiredAction == SyncQueueEntryStatusRequiredAction.SKIP_REMOTE_INCOMPLETE ||
							requiredAction == SyncQueueEntryStatusRequiredAction.SKIP_REMOTE_UNRELEASED)
					{
						publisher.publish(new ClientSyncFileSynchronizationSkippedEvent(entry));
						if(requiredAction == SyncQueueEntryStatusRequiredAction.SKIP_REMOTE_INCOMPLETE)
						{
							entry.setSynchronizedStatus(SyncQueueEntrySynchronizedStatus.SKIPPED_REMOTE_INCOMPLETE);
						}
						else if(requiredAction == SyncQueueEntryStatusRequiredAction.SKIP_REMOTE_UNRELEASED)
						{
							entry.setSynchronizedStatus(SyncQueueEntrySynchronizedStatus.SKIPPED_REMOTE_UNRELEASED);
						}
					}
					else
					{
						synchronizeEntry(entry);
						// Point the entries below this one to the uuid of its node
						if ((entry.getRequiredAction() != SyncQueueEntryStatusRequiredAction.REMOVE_LOCAL_MANUALLY &&
	        					entry.getRequiredAction() != SyncQueueEntryStatusRequiredAction.REMOVE_REMOTE_MANUALLY))
						{
							updateTargetUuidForDirectChildren(entries, entry);
						}
						entry.setSynchronizedStatus(SyncQueueEntrySynchronizedStatus.SYNCHRONIZED);
					}
					publisher.publish(new ClientSyncDialogEntryUpdatedEvent(entry, i));
				}
				catch (DiskSpaceFullException ex)
				{
					// A full disk ends the whole transfer.
					throw ex;
				}
				catch (SyncException ex)
				{

					boolean transferException = (ex.getCause() instanceof TransferException);
					// A SyncException without a cause is rethrown as is. This check must also come
					// before the getCause().getCause() call below.
					if (ex.getCause() == null)
					{
						throw ex;
					}
					boolean fileNotFoundException = (ex.getCause().getCause() instanceof FileNotFoundException);
					boolean cryptoException = ex.getCause() instanceof CryptoRuntimeException;
					// A source file that vanished is skipped, and recalculateSyncStatus later
					// leaves its sync data untouched. A crypto failure is reported as unreleased.
					// Any other cause aborts all remaining entries.
					if (transferException && fileNotFoundException)
					{
						// the file to transfer was not found: skip it
						entry.setSynchronizedStatus(SyncQueueEntrySynchronizedStatus.SKIPPED_FILE_NOT_FOUND);
						publisher.publish(new ClientSyncFileSynchronizationSkippedEvent(entry));
						publisher.publish(new ClientSyncDialogEntryUpdatedEvent(entry, i));
					}
					else if (cryptoException) {
						// crypto failures are treated as an unreleased remote node
						entry.setSynchronizedStatus(SyncQueueEntrySynchronizedStatus.SKIPPED_REMOTE_UNRELEASED);
						publisher.publish(new ClientSyncFileSynchronizationSkippedEvent(entry));
					}
					else
					{
						//in other cases the reason of skipping is unknown, no sense to run further synchronization
						throw ex;
					}
				}
			}
		}
	}

    /**
     * Synchronizes a single entry.
     *
     * @param entry queue entry to be synchronized
     * @throws SyncException
     */
    private void synchronizeEntry(SyncQueueEntry entry) throws SyncException
    {
			publisher.publish(new ClientSyncFileSynchronizationStartedEvent(entry));
            SyncQueueEntryStatusRequiredAction requiredAction = entry.getRequiredAction();
			log.info("Synchronizing entry with status '{}'",  requiredAction);
            // IllegalArgumentException is not a SyncException, so it passes the per-entry handlers
            // in synchronizeEntries and aborts the transfer through sync(). Actions without a case
            // here, such as IGNORE_MANUALLY, only publish the started and finished events.
            switch (requiredAction)
            {
                case UPDATE_LOCAL_MANUALLY_CREATE_NEW:
                case UPDATE_LOCAL_MANUALLY_DELETE_EXISTING:
                case UPDATE_LOCAL_SILENTLY:
                    updateLocalEntry(entry);
                    break;
                case UPDATE_REMOTE_MANUALLY_CREATE_NEW:
                case UPDATE_REMOTE_MANUALLY_DELETE_EXISTING:
                case UPDATE_REMOTE_SILENTLY:
                    updateRemoteEntry(entry);
                    break;
                case REMOVE_LOCAL_MANUALLY:
                    removeLocalEntry(entry);
                    break;
                case REMOVE_REMOTE_MANUALLY:
                	// This status is not allowed when synchronizing shares.
                    throw new IllegalArgumentException("Status to remove files in a share during the synchronization is not allowed");
            }
            publisher.publish( new ClientSyncFileSynchronizationFinishedEvent(entry));
    }

    /**
     * Finish synchronization
     */
    @Override
    public void terminate()
    {
    	log.info("Triggering termination of file synchronisation");
        // Loops and waits poll this flag; only the active transfer is cancelled directly.
        terminated = true;
    	fileIO.cancelActiveTransfer();
    }

    /**
     * Update local entry: create or update folder or file.
     *
     * @param entry sync queue entry to be updated
     * @throws SyncException throws anticipated synchronization exceptions
     */
    private void updateLocalEntry(SyncQueueEntry entry) throws SyncException
    {
        fileIO.updateLocalFileOrFolder(entry);
    }

    /**
     * Update remote entry
     *
     * @param entry sync queue entry to be updated
     * @throws SyncException throws anticipated synchronization exceptions
     */
    private void updateRemoteEntry(SyncQueueEntry entry) throws SyncException
    {
        fileIO.updateRemoteFileOrFolder(entry);
    }

	/**
	 * Update synchronization status of the given share.
	 *
	 * @param queue
	 * 			Sync queue reflecting the files that have been synced. This can also be that the queue
	 * 			only contained equal files.
	 * @param partialSyncUpdate true if only specific nodes were synchronized
	 *
	 * @throws NoShareWorkspaceDefinedException
	 */
	protected void updateSyncStatus(ISyncResolutionQueue queue, boolean partialSyncUpdate) throws NoShareWorkspaceDefinedException {
		// partialSyncUpdate tells finalizeShare that only the requested nodes were handled.
		String wsPath = resolver.resolveWorkspacePath(share);
		recalculateSyncStatus(queue.getAll(), wsPath);
		syncManager.finalizeShare(share.getUuid(), partialSyncUpdate);
	}

	/**
	 * File is laying in a folder that is created, then we need to update local entries
	 * with target uuid which has been set once created.
	 *
	 * @param queue that holds the entry
	 * @param entry parent entry.
	 */
	private void updateTargetUuidForDirectChildren(List<SyncQueueEntry> queue, SyncQueueEntry entry)
	{
		// Every entry below the directory is retargeted at any depth, not only direct children. A
		// nested entry therefore ends up with the uuid of the last ancestor synchronized before
		// it.
		if (entry.getFile().isDirectory() && queue != null)
		{
			String parentName = entry.getFile().getAbsolutePath() + FILE_SEPARATOR;
			for (SyncQueueEntry queueEntry : queue)
			{
				if (queueEntry.getFile().getAbsolutePath().startsWith(parentName))
				{
					queueEntry.setTargetUuid(entry.getNode().getUuid());
				}
			}
		}
	}

	/**
	 * @param queue sync queue to search for uploadings
	 * @param folderPath parent folderPath
	 * @return <code>true</code> if an upload into the folder is planned
	 */
	private boolean uploadingInFolderPlanned(List<SyncQueueEntry> queue, String folderPath)
	{
		// The separator suffix keeps siblings with a common prefix apart: "/ws/ab/x" is not inside
		// "/ws/a". Only upload statuses count.
		for (SyncQueueEntry queueEntry : queue)
		{
			LocalFile entry = queueEntry.getFile();
			SyncQueueEntryIndexedStatus updateStatus = queueEntry.getIndexedStatus();
			if (entry.getAbsolutePath().startsWith(folderPath + FILE_SEPARATOR) &&
					 (updateStatus ==  SyncQueueEntryIndexedStatus.LOCAL_CREATED ||
					  updateStatus == SyncQueueEntryIndexedStatus.LOCAL_UPDATED ||
					  updateStatus == SyncQueueEntryIndexedStatus.LOCAL_UPDATED_MANUALLY_RESOLVED))
			{
				return true;
			}
		}
		return false;
	}

	private void waitForParentDialogShown()
	{
		// Without a parent or component there is nothing to wait for.
		if (parentControlCallback == null || parentControlCallback.getComponent() == null)
		{
			return;
		}

        // Polls every 100 ms until the parent component is visible, so that the message is shown
        // over it. An interrupt ends the wait early.
        while (!parentControlCallback.getComponent().isVisible())
        {
        	try
        	{
				Thread.sleep(100);
			}
        	catch (InterruptedException e)
        	{
        		log.error("Exception on thread sleep.", e);
        		return;
			}
        }
	}

	/**
     * Wait for confirmation of synchronization process from user.
     *
     * @return <code>true</code> if synchronization was confirmed.
     */
    protected boolean waitForSynchronizationConfirmation()
    {
        // Polls every 100 ms until confirmSynchronization() is called from another thread or
        // terminate() sets the flag. An interrupt is logged and waiting continues, so the result
        // is false only after termination.
        while (!synchronizationConfirmedByUser)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                log.error("Exception on waiting for synchronization confirmation.", e);
            }
            if (terminated)
            {
            	return false;
            }
        }
        return synchronizationConfirmedByUser;
    }
}
