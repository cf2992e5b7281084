/*
 * Carries out imports into a share folder from drops or the clipboard. File lists are uploaded
 * through TransferManager with a callback that clears the folder's cached children and refreshes
 * the views when done. Node lists from the parent's share first get an existence check on the
 * ThreadPool. Back on the Swing event thread, they are sorted into copy, move and rename queues by
 * the shared copy flag and the file-exists strategy, then handed to the action handler. Two
 * further methods inspect the system clipboard for files or for same-share nodes.
 */
package com.dravanix.client.swing.dnd;

import com.dravanix.async.ThreadPool;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.event.impl.ClientEventCopyOrMoveCancelled;
import com.dravanix.client.event.impl.ClientEventCopyOrMoveStarted;
import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.progress.ParallelProgressHandler;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler;
import com.dravanix.client.swing.progress.ShareUploadAction;
import com.dravanix.client.swing.progress.TransferManager;
import com.dravanix.client.swing.progress.UploadFileExistsStrategy;
import com.dravanix.client.swing.share.ShareContainer;
import com.dravanix.file.action.IFileAction;
import com.dravanix.file.strategy.IFileExistsStrategy;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.SwingUtilities;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.time.StopWatch;

@Log4j2
@NoArgsConstructor(access=AccessLevel.PRIVATE)
public final class TransferHelper {

	public static boolean importTransferableData(final ShareContainer owner,	final UIActionHandler actionHandler, final Transferable t, final IFolder parent, boolean cutOnCopy) {

		// When a transferable offers both flavours, the file list is used and node handling is
		// skipped.
		final boolean hasFileFlavour	= t.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
		final boolean hasNodeFlavour	= t.isDataFlavorSupported(TransferableShareTreeNode.SHARE_NODE_FLAVOR);

		if(parent != null)
		{
			try {

				log.info("Importing from clipboard to parent {} [{}]", parent.getName(), parent.getUuid());

				boolean success	= false;

				if(hasFileFlavour)
				{
					success	= importFileListFlavorData(owner, actionHandler, t, parent);
				} else if(hasNodeFlavour)
				{
					success	=  importNodeListFlavorData(owner, actionHandler, t, parent);

					if(success && !DataTransferUtility.getInstance().isCopyItems() && cutOnCopy)
					{
						actionHandler.clearClipboard();
					}

					if(success)
					{
						actionHandler.refreshViews();
					}

					// This runs even when the import failed, so every move clears the clipboard.
					// While copying, the clipboard content stays.
					if(!DataTransferUtility.getInstance().isCopyItems())
					{
						actionHandler.clearClipboard();
					}
				}

				return success;
			}
			catch (final UnsupportedFlavorException ignore)
			{
				log.warn("An object of unknown flavor can't be imported.", ignore);
				return false;
			}
			catch(final IOException exception) {

				log.warn("Failed to import a transfer object.", exception);
				return false;
			}
		}

		return false;
	}

	/**
	 * Reads the node list and starts an asynchronous import only when three things hold: every
	 * node is in the parent's share, the list is not empty, and the action handler allows it. True
	 * means the import was started, not that it finished.
	 */
	@SuppressWarnings("unchecked")
	public static boolean importNodeListFlavorData(final ShareContainer owner,	final UIActionHandler actionHandler, final Transferable t, final IFolder parent) throws  UnsupportedFlavorException, IOException {

		boolean success	= false;

		List<INode> nodes	= ((NodeListContainer) t.getTransferData(TransferableShareTreeNode.SHARE_NODE_FLAVOR)).getNodes();

		//we want to import to a node where all nodes come from the same share

		if(allBelongToSameShare(owner, parent, nodes))
		{
			if(CollectionUtils.isNotEmpty(nodes))
			{
				if(actionHandler.canImport(parent, nodes))
				{
					importNodes(owner, actionHandler, new UploadFileExistsStrategy(), nodes, parent);
					success = true;
				}
			}
		}

		return success;
	}

	/**
	 * Publishes a started event first. Without a parallel progress handler, it then publishes a
	 * cancelled event and stops. Otherwise it creates a progress entry under a fresh uuid and runs
	 * the service existence queries on the thread pool. The result map then goes back to the event
	 * thread for prepareAndInvokeImport, which ends or continues that progress entry.
	 */
	private static void importNodes(final ShareContainer owner,	final UIActionHandler actionHandler, final IFileExistsStrategy strategy, final List<INode> nodes, final IFolder parent) {

		// Fire client event informing all others about this copy or move
		owner.getClient().getPublisher().publish(new ClientEventCopyOrMoveStarted());

		final String uuid	= UUID.randomUUID().toString();

		ParallelProgressHandler parallelProgressHandler	= owner.getOwner().getParallelProgressHandler();

		if(parallelProgressHandler != null)
		{
			parallelProgressHandler.addProgressHandler(uuid, ProgressIndicatorHandler.ProgressMode.COPY_MOVE);

			parallelProgressHandler.getProgressHandler(uuid).startProgress(ProgressIndicatorHandler.ProgressMode.COPY_MOVE, true);

			Runnable run	= new Runnable() {

				@Override
				public void run() {

					Map<String, Boolean> nodesAndTheirExistence	= new HashMap<String, Boolean>();

					for (INode node : nodes) {

						// Nodes already in the target folder get no map entry.
						// prepareAndInvokeImport skips them with the same test before it reads the
						// map.
						if(node.getParentUuid().equals(parent.getUuid())) //no need to query this
							continue;

						Boolean nodeExists	= owner.getService().nodeExists(node.getName(), parent.getUuid());

						// Keyed by node uuid rather than name, so equally named nodes from
						// different folders each get their own answer.
						nodesAndTheirExistence.put(node.getUuid(), nodeExists);
					}

					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {

							prepareAndInvokeImport(owner, actionHandler, strategy, nodes, parent, nodesAndTheirExistence, parallelProgressHandler, uuid);
						}
					});
				}
			};

			ThreadPool.INSTANCE.execute(run);
		} else {
			owner.getClient().getPublisher().publish(new ClientEventCopyOrMoveCancelled());
		}
	}

	/**
	 * Runs on the event thread. Each node not already in the target is sorted by existence and the
	 * copy flag. A free name goes to copyNameQueue when copying and to renameQueue when moving. A
	 * taken name asks the strategy, which may skip the node, abort everything, use a generated
	 * duplicate name, or queue a plain copy or move. Example: copying a.txt into a folder without
	 * a.txt puts the pair (a.txt, node) into copyNameQueue.
	 */
	private static void prepareAndInvokeImport(final ShareContainer owner, final UIActionHandler actionHandler, final IFileExistsStrategy strategy, final List<INode> nodes, final IFolder parent, final Map<String, Boolean> nodesAndTheirExistence, final ParallelProgressHandler parallelProgressHandler, final String uuid)
	{
		final List<INode> copyQueue		= new ArrayList<INode>();
		final List<INode> moveQueue		= new ArrayList<INode>();
		final List<INode> renameQueue		= new ArrayList<INode>();
		// Keyed by target name, so two copied nodes with the same target name leave only the later
		// one.
		final Map<String, INode> copyNameQueue	= new HashMap<String, INode>();

		final DataTransferUtility dtu	= DataTransferUtility.getInstance();

		for (INode node : nodes) {

			if(node.getParentUuid().equals(parent.getUuid())) {

				log.info("Node {} already belongs to the target node {} and can't be imported", node.getName(), parent.getName());
				continue;
			}

			final String targetName	= node.getName();

			final boolean nodeExists	= nodesAndTheirExistence.get(node.getUuid());

			if(!nodeExists) {

				if(dtu.isCopyItems()) {
					copyNameQueue.put(targetName, node);
				} else {
					renameQueue.add(node);
				}
			} else {

				// The strategy is asked with no file, only the node name. Its answer type picks
				// the branch below, and types not handled here leave the node out.
				IFileAction fileAction	= strategy.getActionForFile(null, node.getName());

				if (fileAction.getType() == 1) {// CANCEL: do nothing
					log.debug("File action {} is of type CANCEL. Doing nothing.", fileAction);
					continue;
				}

				//we have to cancel the whole request!
				if(fileAction.getType() == 4) {

					// Clearing every queue before the break makes the empty check below publish a
					// cancelled event, even for nodes queued earlier.
					copyQueue.clear();
					moveQueue.clear();
					renameQueue.clear();
					copyNameQueue.clear();
					break;
				}

				// import under a generated duplicate name
				if(fileAction.getType() == 3) {

					final String duplicatedName	= actionHandler.generateDuplicateNodeName(parent, node);

					if(dtu.isCopyItems()) {
						copyNameQueue.put(duplicatedName, node);
					} else {
						renameQueue.add(node);
					}
				} else if(fileAction.getType() == 0) {

					// Type 0 sends the node to the plain copy or move queue, chosen by the copy
					// flag.
					if(dtu.isCopyItems()) {
						copyQueue.add(node);
					} else {
						moveQueue.add(node);
					}
				}
			}
		}

		//if there is no action, we are stopping this
		if(copyQueue.isEmpty() && moveQueue.isEmpty() && renameQueue.isEmpty() && copyNameQueue.isEmpty()) {

			// Ends the progress entry opened in importNodes, since no queued work follows.
			owner.getClient().getPublisher().publish(new ClientEventCopyOrMoveCancelled());
			parallelProgressHandler.endProgress(uuid);
			return;
		}

		actionHandler.invokeCopyAndMoveQueue(parent, copyNameQueue, renameQueue, copyQueue, moveQueue, parallelProgressHandler, uuid);
	}

	/**
	 * True only when the parent's share is found and every node's share has the same uuid. A null
	 * parent, an empty list, or a node without a share gives false.
	 */
	private static boolean allBelongToSameShare(final ShareContainer owner, final IFolder parent, List<INode> nodes) {

		if(parent != null && CollectionUtils.isNotEmpty(nodes))
		{
			IShare nodeShare	= owner.getService().getShareByNode(parent);

			if(nodeShare != null)
			{
				for (INode node : nodes)
				{
					IShare share	= owner.getService().getShareByNode(node);

					if( share	== null || !share.getUuid().equals(nodeShare.getUuid()))
					{
						return false;
					}
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Uploads the dropped files into the parent through TransferManager, using the client's
	 * dataroom size limit in MB. True means the upload was started; an empty list gives false.
	 */
	@SuppressWarnings("unchecked")
	public static boolean importFileListFlavorData(final ShareContainer owner,	final UIActionHandler actionHandler, final Transferable t, final IFolder parent) throws  UnsupportedFlavorException, IOException {

		final int maxSizeInMb		= owner.getClient().getMaxSizeDataroom();
		final List<File> fileList	= (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);

		if(!fileList.isEmpty()) {

			ShareUploadAction.IUploadCallback callback	= new ShareUploadAction.IUploadCallback() {

				// StopWatch.stop throws if start was never called, so this relies on onUploadStart
				// running before onUploadFinished.
				private final StopWatch sw	= new StopWatch();

				@Override
				public void onUploadFinished(Collection<File> files) {

					// The cache is cleared first, so the refresh that follows does not reuse the
					// child list held before the upload.
					owner.getService().removeChildrenFromCache(parent);
					actionHandler.refreshViews();

					sw.stop();
					log.info("Upload finished. Uploaded {} files in {} milliseconds", CollectionUtils.size(files), sw.getTime());
				}

				@Override
				public void onUploadStart(Collection<File> files) {
					sw.start();
					log.info("Upload started with #{} files", files.size());
				}
			};

			TransferManager.startFileUploading(owner.getParent(), fileList, parent, callback, maxSizeInMb);

			return true;
		} else {
			return false;
		}
	}

	/**
	 * checks if the system clipboard contains a list of files
	 */
	@SuppressWarnings("unchecked")
	public static boolean clipboardContainsFiles() {

		boolean ret	= false;

		try {
			Clipboard	sc	= Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable t	= sc.getContents(null);

			// A file list counts only when it is non-empty. Read errors are logged and give false.
			if(t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				List<File> files	= (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
				ret	= CollectionUtils.isNotEmpty(files);
			}

		} catch (UnsupportedFlavorException | IOException e) {
			log.error("Can not determine if clipboard contains files.", e);
		}

		return ret;
	}

	/**
	 * determines if all nodes found in the clipboard belong to the supplied share
	 */
	public static boolean clipboardContainsNodesOfShare(IServiceWrapper service, IShare share) {

		boolean ret	= false;

		try {
			Clipboard sc = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable t	= sc.getContents(null);

			if(t.isDataFlavorSupported(TransferableShareTreeNode.SHARE_NODE_FLAVOR)) {

				List<INode> nodes	= ((NodeListContainer) t.getTransferData(TransferableShareTreeNode.SHARE_NODE_FLAVOR)).getNodes();
				if(nodes != null && !nodes.isEmpty()) {

					// The first node from another share, or with no share, returns false at once.
					// True needs at least one node, with all of them in the given share; a missing
					// or empty list gives false.
					for (INode iNode : nodes) {

						IShare tmp	= service.getShareByNode(iNode);

						if(tmp == null || !tmp.getUuid().equals(share.getUuid())) {
							return ret;
						} else if(!ret) {
							ret	= true;
						}
					}
				}
			}
		} catch (UnsupportedFlavorException | IOException e) {
			log.error("Can not determine if clipboard contains a share", e);
		}

		return ret;
	}
}
