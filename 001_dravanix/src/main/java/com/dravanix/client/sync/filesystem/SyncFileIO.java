/*
 * Carries out single sync actions for queue entries: creating, updating and removing local files
 * or folders, and creating remote folders or uploading files. The public update and remove methods
 * choose the action from the entry's LocalFile snapshot and node, and most paths call
 * checkFileNotUpdated first so that a change since the entry's metadata was taken aborts the step.
 * Transfers use HTTP processes obtained from the client; the most recent upload and download
 * process are remembered so cancelActiveTransfer can publish cancel events, and the isCancelling
 * flag lets uploadFile treat certain failures after a cancel as a normal return.
 */
package com.dravanix.client.sync.filesystem;

import com.dravanix.client.IClientContext;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.impl.ClientEventDownloadCancel;
import com.dravanix.client.event.impl.ClientEventUploadCancel;
import com.dravanix.client.sync.exception.DiskSpaceFullException;
import com.dravanix.client.sync.exception.FileChangedDuringSyncException;
import com.dravanix.client.sync.exception.FileDownloadFailedSyncException;
import com.dravanix.client.sync.exception.FileUploadFailedSyncException;
import com.dravanix.client.sync.exception.FolderNotEmptySyncException;
import com.dravanix.client.sync.exception.SyncException;
import com.dravanix.client.sync.resolution.EntryMetadata;
import com.dravanix.client.sync.resolution.queue.SyncQueueEntry;
import com.dravanix.dto.FolderDTO;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.file.strategy.IFileExistsStrategy;
import com.dravanix.model.IFileNode;
import com.dravanix.model.INode;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.service.transfer.IDownloadProcess;
import com.dravanix.service.transfer.IUploadProcess;
import com.dravanix.service.transfer.http.IHttpDownloadProcess;
import com.dravanix.service.transfer.http.IHttpUploadProcess;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.remoting.RemoteAccessException;

@Log4j2
public class SyncFileIO {

	/**
	 * Shared warning text for upload failures logged by the upload exception handler and by the
	 * cancel path in uploadFile.
	 */
	private static final String EXCEPTION_MESSAGE_LOG = "Exception occurred during upload cancel.";
	private IClientContext client;
	private IServiceWrapper service;
	private IClientEventPublisher publisher;
	private IFileFinder fileFinder;
	private int eventScope;
	/**
	 * Only the most recent processes are kept; cancelActiveTransfer reaches just these, and they
	 * are not cleared when a transfer ends.
	 */
	private IUploadProcess lastUploadProcess;
	private IDownloadProcess lastDownloadProcess;
	/**
	 * Set only when an upload cancel is published and reset at the start of each upload;
	 * uploadFile reads it to decide whether a failure stems from that cancel.
	 */
	private boolean isCancelling = false;
	
	public SyncFileIO(IClientContext client, IServiceWrapper service, IClientEventPublisher publisher, IFileFinder fileFinder,
			int eventScope) {
		this.client = client;
		this.service = service;
		this.publisher = publisher;
		this.fileFinder = fileFinder;
		this.eventScope = eventScope;
	}

	/**
	 * Publishes a cancel event, tagged with eventScope, for the current upload and download
	 * tickets; a process without a ticket gets no event. Only the upload side sets isCancelling.
	 */
	public void cancelActiveTransfer() {
		if (lastUploadProcess != null) {
			final IUploadTicket uploadTicket = lastUploadProcess.getUploadTicket();
			if (uploadTicket != null) {
				isCancelling = true;
				ClientEventUploadCancel cancelUploadEvent = new ClientEventUploadCancel(eventScope, uploadTicket);
				publisher.publish(cancelUploadEvent);
			}
		}
		if (lastDownloadProcess != null) {
			final IDownloadTicket downloadTicket = lastDownloadProcess.getDownloadTicket();
			if (downloadTicket != null) {
				final String uuid = downloadTicket.getUuid();
				ClientEventDownloadCancel cancelDownloadEvent = new ClientEventDownloadCancel(eventScope, uuid);
				publisher.publish(cancelDownloadEvent);
			}
		}
	}

	/**
	 * Compares recorded metadata with current state: the local item must keep its type and, for
	 * files, the exact lastModified and size; the remote node is reloaded by uuid and must still
	 * exist, keep its type and, for files, match lastModified and content length. Timestamps are
	 * compared exactly, so a 1 ms difference counts as a change. Any difference throws, and a
	 * local item that no longer exists skips the local checks.
	 */
	protected void checkFileNotUpdated(SyncQueueEntry entry) throws FileChangedDuringSyncException {
		LocalFile localFile = fileFinder.findFile(entry.getFile().getAbsolutePath());
		if (localFile.isExists()) {
			if (entry.getSyncMetadata().getLocal().getType() == EntryMetadata.Type.DIRECTORY) {
				if (!localFile.isDirectory()) {
					throw new FileChangedDuringSyncException(entry, "One of files being synchronized changed its type.");
				}
			} else {
				if (!localFile.isFile()) {
					throw new FileChangedDuringSyncException(entry, "One of files being synchronized changed its type.");
				}
				final boolean lastModifiedChanged = entry.getSyncMetadata().getLocal().getLastModified() != localFile
						.getLastModified();
				final boolean sizeChanged = entry.getSyncMetadata().getLocal().getSize() != localFile.getSize();
				if (lastModifiedChanged || sizeChanged) {
					throw new FileChangedDuringSyncException(entry,
							String.format("Local file changed during synchronization: %s",
									entry.getFile().getAbsolutePath()));
				}
			}
		} // TODO what to do if the local file doesn't exist
		// Entries without a node skip the remote checks, so only local state is compared for them.
		INode remoteFile = entry.getNode();
		if (remoteFile != null) {
			final INode updatedRemoteFile = service.getNodeByUuid(remoteFile.getUuid());
			if (updatedRemoteFile == null) {
				throw new FileChangedDuringSyncException(entry,
						String.format("The node %s was removed from the server during the synchronization.",
								remoteFile.getName()));
			} else if (entry.getSyncMetadata().getRemote().getType() == EntryMetadata.Type.DIRECTORY) {
				if (IFileNode.class.isAssignableFrom(updatedRemoteFile.getClass())) {
					throw new FileChangedDuringSyncException(entry,
							String.format("One of files being synchronized (%s) changed its type.",
									remoteFile.getName()));
				}
			} else {
				if (IFileNode.class.isAssignableFrom(updatedRemoteFile.getClass())) {
					final boolean lastModifiedChanged = entry.getSyncMetadata().getRemote()
							.getLastModified() != ((IFileNode) updatedRemoteFile).getLastModified();
					final boolean sizeChanged = entry.getSyncMetadata().getRemote()
							.getSize() != ((IFileNode) updatedRemoteFile).getContentLength();
					if (lastModifiedChanged || sizeChanged) {
						throw new FileChangedDuringSyncException(entry,
								String.format("Remote file changed during synchronization: %s",
										entry.getFile().getAbsolutePath()));
					}
				} else {
					throw new FileChangedDuringSyncException(entry,
							String.format("One of files being synchronized (%s) changed its type.",
									remoteFile.getName()));
				}
			}
		}
	}

	/**
	 * Creates a folder named after the local file under the entry's target uuid and stores the
	 * returned node on the entry; any failure, including a runtime one, is wrapped in
	 * SyncException.
	 */
	protected void createRemoteFolder(SyncQueueEntry entry) throws SyncException {
		FolderDTO folder = new FolderDTO(entry.getFile().getName());
		String parentUuid = entry.getTargetUuid();
		log.info("Creating remote folder for entry {}", entry);
		try {
			final INode remoteFolder = service.insertNode(folder, parentUuid);
			entry.setNode(remoteFolder);
		} catch (Exception e) {
			throw new SyncException("Unable to create remote folder for entry " + entry.getFile(), e);
		}
	}

	/**
	 * A null path is only logged, not thrown. An existing file or folder at the path is left as
	 * is; otherwise FileFinder creates it, so the filters apply and the parent must already exist.
	 */
	public void createShareRootFolder(String shareRootFolderPath) throws SyncException {
		if (shareRootFolderPath == null) {
			log.error("Can not create root share folder, since it is not defined. Skipping generation...");
		} else {
			Path path = Paths.get(shareRootFolderPath);
			log.info("Starting creation of share root folder '{}'", path);
			LocalFile file = new LocalFile(path);
			if (!file.isExists()) {
				fileFinder.createDirectory(file);
			}
		}
	}

	/**
	 * Downloads the entry's node into the parent folder of the local file, choosing OVERWRITE when
	 * the local snapshot says the file exists and CANCEL otherwise; the node is cast to IFileNode
	 * for its content length.
	 */
	protected void downloadFile(SyncQueueEntry entry) throws SyncException {
		IDownloadProcess downloadProcess = client.getServiceInstance(IHttpDownloadProcess.class);
		// Remembered at once so cancelActiveTransfer can reach it; it stays set even if the space
		// check below throws.
		lastDownloadProcess = downloadProcess;
		downloadProcess.setEventScope(eventScope);
		IFileExistsStrategy strategy;
		if (entry.getFile().isExists()) {
			strategy = IFileExistsStrategy.STRATEGY_OVERWRITE;
		} else {
			strategy = IFileExistsStrategy.STRATEGY_CANCEL;
		}
		downloadProcess.setFileExistsStrategy(strategy);
		File targetDirectory = new File(entry.getFile().getAbsolutePath()).getParentFile();
		long freeSpaceAvailable = targetDirectory.getUsableSpace();
		long spaceRequired = ((IFileNode) entry.getNode()).getContentLength();
		// Example: 500 bytes usable with a content length of 800 throws, while 800 usable passes.
		// getUsableSpace returns 0 when the folder cannot be queried, and the greater-than-zero
		// guard then skips the check.
		if (freeSpaceAvailable > 0 && freeSpaceAvailable < spaceRequired) {
			throw new DiskSpaceFullException("There is not enough available space on your hard drive left. Required space: " + spaceRequired + ". Free: " + freeSpaceAvailable);
		}
		try {
			downloadProcess.downloadNode(entry.getNode(), targetDirectory.toPath());
		} catch (Exception e) {
			log.warn("Error while downloading to '{}' using strategy {}", targetDirectory.getAbsolutePath(), strategy);
			throw new FileDownloadFailedSyncException(e);
		}
	}

	/**
	 * No-op when the snapshot says nothing exists. A folder must be empty by FileFinder's filtered
	 * listing, so one holding only rejected entries passes here and then fails in Files.delete
	 * with a DeleteFileSyncException. The change check runs last, right before deletion.
	 */
	public void removeLocalFileOrFolder(SyncQueueEntry entry) throws SyncException {
		final LocalFile localFile = entry.getFile();
		if (localFile.isExists()) {
			if (localFile.isDirectory()) {
				final String absolutePath = localFile.getAbsolutePath();
				if (CollectionUtils.isNotEmpty(fileFinder.findChildren(absolutePath))) {
					throw new FolderNotEmptySyncException("Cannot remove folder [" + absolutePath + "] because it is not empty", entry);
				}
			}
			checkFileNotUpdated(entry); // TODO: test
			fileFinder.removeFileOrFolder(localFile);
		}
	}

	/**
	 * An existing local folder is left untouched; an existing file is checked and then overwritten
	 * by download; a missing item is downloaded when the node is an IFileNode and otherwise
	 * created as a local directory, which also covers a null node.
	 */
	public void updateLocalFileOrFolder(SyncQueueEntry entry) throws SyncException {
		final LocalFile localFile = entry.getFile();
		if (localFile.isExists()) {
			if (localFile.isFile()) {
				checkFileNotUpdated(entry);
				downloadFile(entry);
			}
		} else if (entry.getNode() instanceof IFileNode) {
			downloadFile(entry);
		} else {
			fileFinder.createDirectory(entry.getFile());
		}
	}

	/**
	 * Directories go straight to createRemoteFolder without the change check; files are checked
	 * and then uploaded.
	 */
	public void updateRemoteFileOrFolder(SyncQueueEntry entry) throws SyncException {
		if (entry.getFile().isDirectory()) {
			this.createRemoteFolder(entry);
		} else {
			checkFileNotUpdated(entry);
			this.uploadFile(entry);
		}
	}

	/**
	 * Uploads the local file into the entry's target folder and replaces the entry's node with the
	 * reloaded uploaded node.
	 */
	protected void uploadFile(SyncQueueEntry entry) throws SyncException {
		// Clearing here means a cancel published before this upload began is not applied to it.
		isCancelling = false;
		final IHttpUploadProcess uploadProcess = client.getServiceInstance(IHttpUploadProcess.class);
		uploadProcess.setEventScope(eventScope);
		lastUploadProcess = uploadProcess;
		IFileExistsStrategy strategy;
		// No remote node yet means a new upload using CANCEL; an existing node is overwritten.
		if (entry.getNode() == null) {
			strategy = IFileExistsStrategy.STRATEGY_CANCEL;
		} else {
			strategy = IFileExistsStrategy.STRATEGY_OVERWRITE;
		}
		uploadProcess.setFileExistsStrategy(strategy);
		log.info("Uploading sync entry '{}' using strategy {}", entry, strategy);
		// Remote-access and illegal-argument failures reported to this handler, including their
		// subclasses, are only logged; any other goes to the client's exception handler.
		uploadProcess.setExceptionHandler(exception -> {
			if (RemoteAccessException.class.isAssignableFrom(exception.getClass())) {
				log.warn(EXCEPTION_MESSAGE_LOG, exception);
			} else if (IllegalArgumentException.class.isAssignableFrom(exception.getClass())) {
				log.warn(EXCEPTION_MESSAGE_LOG, exception);
			} else {
				client.getExceptionHandler().handleException(exception);
			}
		});
		try {
			String destinationUuid = entry.getTargetUuid();
			// This throw is caught below and wrapped again, so the caller sees a
			// FileUploadFailedSyncException whose cause is this one.
			if (destinationUuid == null) {
				throw new FileUploadFailedSyncException("Unable to upload a file: mandatory target uuid is not defined");
			}
			final List<String> uploadedUuids = uploadProcess.upload(destinationUuid, new File[] { new File(entry.getFile().getAbsolutePath()) }, 20)
					.getFileUuids();
			// Exactly one uuid is expected for the one file sent; a null list puts "null" and two
			// uuids put "2" in the message.
			if (uploadedUuids == null || uploadedUuids.size() != 1) {
				String uuidsNumberString = null;
				if (uploadedUuids != null) {
					uuidsNumberString = String.valueOf(uploadedUuids.size());
				}
				throw new FileUploadFailedSyncException(String.format("Incorrect number of files uploaded. Expected: 1, uploaded: %s", uuidsNumberString));
			}
			final String uuid = uploadedUuids.get(0);
			entry.setNode(service.getNodeByUuid(uuid)); // TODO this could be more efficient if we could avoid to reload the INode
		} catch (Exception e) {
			// After a cancel, TransferException, IllegalArgumentException and
			// RemoteAccessException, or their subclasses, end the method normally and leave the
			// entry's node unchanged; anything else, and any failure without a cancel, becomes a
			// FileUploadFailedSyncException.
			if (isCancelling) {
				if (TransferException.class.isAssignableFrom(e.getClass())) {
					log.warn("Exception occurred on upload cancel.", e);
					return;
				} else if (IllegalArgumentException.class.isAssignableFrom(e.getClass())) {
					log.warn("Exception occurred on upload cancel due illegal arguments.", e);
					return;
				} else if (RemoteAccessException.class.isAssignableFrom(e.getClass())) {
					log.warn(EXCEPTION_MESSAGE_LOG, e);
					return;
				}
			} 
			throw new FileUploadFailedSyncException(e);
		}
	}

}
