/*
 * Downloads a set of share nodes, or resumes a paused download ticket, into a local path. run
 * first needs the owner to load the private key. It then checks each node's share: a security
 * level of 20 or more requires the node to be released for the logged-in user. Next it sets up an
 * HTTP download process with the share event scope and the file-exists strategy, and downloads.
 * After a successful download, runFile may open the downloaded nodes.
 */
package com.dravanix.client.swing.progress;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.crossplatform.CrossplatformUtil;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.share.ShareUI;
import com.dravanix.exception.transfer.CannotDownloadFileNodeException;
import com.dravanix.file.strategy.IFileExistsStrategy;
import com.dravanix.model.IAccessible;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.service.IShareService;
import com.dravanix.service.transfer.IDownloadProcess;
import com.dravanix.service.transfer.http.IHttpDownloadProcess;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

@Log4j2
public class ShareDownloadAction implements Runnable, IShareTransferAction {

	private ShareUI owner;

	private Set<INode> nodes;
	private String path;
	private IFileExistsStrategy fileStrategy;
	private IDownloadTicket pausedTicket;
	@Setter
	@Getter
	private boolean overwriteFilesSilently = false;
	@Setter
	@Getter
	private boolean runFileAfterDownloading = false;

	/**
	 * Constructor
	 *
	 * @param owner    The item owner
	 * @param nodes    The nodes to download
	 * @param path     The path to download to
	 * @param strategy The file strategy to download to
	 */
	public ShareDownloadAction(ShareUI owner, Set<INode> nodes, String path, IFileExistsStrategy strategy) {
		this.owner = owner;
		this.nodes = nodes;
		this.path = path;
		this.fileStrategy = strategy;
	}

	/**
	 * Resume constructor: nodes stay null, so run depends on pausedTicket. The run-on-completion
	 * flag is restored from the saved state for the ticket's UUID when such a state exists.
	 */
	public ShareDownloadAction(ShareUI owner, IDownloadStateManager stateManager, IDownloadTicket pausedTicket, String path, IFileExistsStrategy strategy) {
		this.owner = owner;
		this.pausedTicket = pausedTicket;
		this.path = path;
		this.fileStrategy = strategy;

		if (pausedTicket != null) {
			IDownloadState downloadState = stateManager.getState(pausedTicket.getUuid());
			if (downloadState != null) {
				runFileAfterDownloading = downloadState.isRunOnCompletion();
			}
		}
	}

	@Override
	public void run() {
		if (owner.loadPrivateKeyToClient()) {
			// With neither nodes nor a paused ticket there is nothing to download, and run returns
			// without any dialog.
			if ((nodes == null || nodes.isEmpty()) && pausedTicket == null) {
				return;
			}

			// check that access has been granted for every node that has to be downloaded
			IShareService shareService = owner.getClient().getServiceInstance(IShareService.class);
			if (nodes != null) {
				for (INode node : nodes) {
					INode loadedNode = shareService.loadNode(node.getUuid());
					IShare nodeShare = null;

					// A node without a parent is itself the share and is cast to IShare; otherwise
					// the share is looked up by the parent folder's UUID.
					String parentUuid = loadedNode.getParentUuid();
					if (parentUuid == null) {
						nodeShare = (IShare) loadedNode;
					} else {
						nodeShare = shareService.findShareByFolder(parentUuid);
					}

					// Only nodes in shares of level 20 or above that implement IAccessible are
					// checked; a node in a level 10 share skips the check.
					if (nodeShare.getSecurityLevel() >= 20
							&& IAccessible.class.isAssignableFrom(loadedNode.getClass())) {
						// The exception thrown here is outside the try block below, so it leaves
						// run instead of reaching the owner's exception handler.
						if (!owner.getClient().getAccessManager().isNodeReleasedForLoggedInUser((IAccessible) loadedNode)) {
							// not allowed, throw ex
							throw new IllegalStateException("Access has not yet been granted for this Node. ["
									+ loadedNode.getName() + " - " + loadedNode.getUuid() + "]");
						}
					}
				}
			}

			IDownloadProcess downloadProcess = owner.getClient().getServiceInstance(IHttpDownloadProcess.class);

			downloadProcess.setEventScope(ShareUI.EVENT_SCOPE);
			downloadProcess.setFileExistsStrategy(fileStrategy);

			log.info("Downloading to path '{}'", path);

			try {
				// A ticket, set only by the resume constructor, takes precedence over nodes.
				if (pausedTicket != null) {
					downloadProcess.download(pausedTicket, Paths.get(path));
				} else {
					downloadProcess.downloadNodes(nodes, Paths.get(path));
				}
				// Reached only when the download call returns without an exception.
				runFile();
			} catch (CannotDownloadFileNodeException e) {
				// This failure shows a fixed error dialog; any other exception goes to the owner's
				// exception handler.
				log.error("can not download file node", e);
				DialogFactory.errorMessage(Messages.LBL_ERROR_HEADER,
						Messages.LBL_SHARE_DIALOG_CAN_NOT_DOWNLOAD_ERROR);
			} catch (Exception e) {
				owner.getExceptionHandler().handleException(e);
			}
		} else {
			// private key could not be loaded
			DialogFactory.errorMessage(Messages.LBL_SHARE_DIALOG_CANCEL_DOWNLOAD_HEADER,
					Messages.LBL_SHARE_DIALOG_CANCEL_DOWNLOAD);
		}
	}

	private void runFile() {
		if (runFileAfterDownloading) {
			try {
				// Only node-based downloads are opened; a resumed ticket has no node set here, so
				// nothing is run for it.
				if (pausedTicket == null) {
					for (INode node : nodes) {
						// Each node is opened against the target path; an IOException stops the
						// loop and is passed to the owner's handler.
						CrossplatformUtil.runNode(node, path);
					}
				}
			} catch (IOException e) {
				log.error("Can not run file due unexptected IO error", e);
				owner.getExceptionHandler().handleException(e);
			}
		}
	}

}
