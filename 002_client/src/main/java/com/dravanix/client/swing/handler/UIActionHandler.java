package com.dravanix.client.swing.handler;

import com.dravanix.async.ThreadPool;
import com.dravanix.client.Messages;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.event.impl.ClientEventCopyOrMoveCancelled;
import com.dravanix.client.event.impl.ClientEventCopyOrMoveFinished;
import com.dravanix.client.event.impl.ClientEventDeletionFinished;
import com.dravanix.client.event.impl.ClientEventDeletionStarted;
import com.dravanix.client.event.impl.ClientEventRefreshViews;
import com.dravanix.client.swing.cache.ServiceWrapper;
import com.dravanix.client.swing.component.tree.ShareTreeDataModel;
import com.dravanix.client.swing.crossplatform.CrossplatformUtil;
import com.dravanix.client.swing.dialog.ExceptionDialog;
import com.dravanix.client.swing.dialog.PropertiesDialog;
import com.dravanix.client.swing.dialog.ShareFolderModel;
import com.dravanix.client.swing.dialog.ShareTableModel;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.dialog.generic.MessageDialogType;
import com.dravanix.client.swing.dnd.DataTransferUtility;
import com.dravanix.client.swing.dnd.TransferHelper;
import com.dravanix.client.swing.dnd.TransferableShareTreeNode;
import com.dravanix.client.swing.menu.PopupMenuMode;
import com.dravanix.client.swing.progress.ParallelProgressHandler;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler;
import com.dravanix.client.swing.progress.ShareUploadAction;
import com.dravanix.client.swing.progress.TransferManager;
import com.dravanix.client.swing.share.ShareContainer;
import com.dravanix.client.swing.share.ShareUI;
import com.dravanix.client.swing.share.model.BaseNodeWrapper;
import com.dravanix.client.swing.util.PermissionHelper;
import com.dravanix.client.swing.util.ShareControlUtil;
import com.dravanix.client.sync.exception.NoShareWorkspaceDefinedException;
import com.dravanix.client.sync.filtering.FilesSyncFilterChain;
import com.dravanix.client.sync.status.ISyncStatusManager;
import com.dravanix.client.sync.status.SyncDataEntry;
import com.dravanix.client.sync.workspace.IShareWorkspaceResolver;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.dto.FolderDTO;
import com.dravanix.exception.RegistrationException;
import com.dravanix.exception.ShareMembershipDeleteException;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.service.IDownloadService;
import com.dravanix.service.IUploadService;
import com.dravanix.util.Assert;
import com.dravanix.util.FileUtil;
import com.dravanix.util.HomeFolderUtil;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.time.StopWatch;

/**
 * The class {@link UIActionHandler} is a central handler to share element related actions in the UI. For example is
 * contains methods for download, remove, properties, copy and paste and so on.
 * 
 */
@Log4j2
public class UIActionHandler implements Serializable {
	private static final String	PROPERTY_NAME_RUNG_WITHOUT_WARNING	= "dravanix.client.run.without.warning";
	private static final String	DRAVANIX_WORKSPACE_FOLDER				= "DRAVANIX-Workspace";
	private static final long	serialVersionUID					= 6067837510642333649L;
	private final ShareContainer owner;
	private final PermissionHelper permissionHelper;
	/**
	 * Re-entry guard for refreshViews(INode).
	 */
	private boolean				refreshingViews						= false;

	/**
	 * Parametrized constructor.
	 * 
	 * @param owner the container owning this handler.
	 */
	public UIActionHandler(ShareContainer owner) {
		super();
		this.owner = owner;
		// The owner must already have a parent with a client when this handler is built.
		permissionHelper = new PermissionHelper(owner.getParent().getClient());
	}

	/**
	 * Returns list of all currently selected Nodes for the provided tree instance.
	 * 
	 * @param tree the tree
	 * @return List of all currently selected Nodes (empty if not existing)
	 */
	public static List<INode> getSelectedNodesForATree(JTree tree) {
		List<INode> nodes = new ArrayList<>();
		if (tree != null) {
			TreePath[] selectionPaths = tree.getSelectionPaths();
			if (selectionPaths != null) {
				for (TreePath selectedPath : selectionPaths) {
					Object selectedObject = selectedPath.getLastPathComponent();
					if (selectedObject instanceof INode) {
						nodes.add((INode) selectedObject);
					}
				}
			}
		}
		return nodes;
	}

	/**
	 * Returns list of all currently selected Nodes for the provided table instance.
	 * 
	 * @param table the table
	 * @return List of all currently selected Nodes (never <code>null</code>)
	 */
	public static List<INode> getSelectedNodesForATable(JTable table) {
		List<INode> nodes;
		int[] selectedRows = getSelectedModelRows(table);
		if (ArrayUtils.isNotEmpty(selectedRows)) {
			// The table must use a ShareFolderModel for this cast to succeed.
			nodes = ((ShareFolderModel) table.getModel()).getChildrenByIndices(selectedRows);
		} else {
			nodes = new ArrayList<>(1);
		}
		return nodes;
	}

	/**
	 * Returns currently selected model rows for the provided table instance.
	 * 
	 * @param table the table
	 * @return the selected model based row
	 */
	public static int[] getSelectedModelRows(JTable table) {
		int[] selectedRows = table.getSelectedRows();
		if (ArrayUtils.isNotEmpty(selectedRows)) {
			// Overwrites the array from getSelectedRows in place, turning view indices into model
			// indices. The two differ once the table is sorted or filtered.
			for (int i = 0; i < selectedRows.length; i++) {
				selectedRows[i] = table.convertRowIndexToModel(selectedRows[i]);
			}
		}
		return selectedRows;
	}

	/**
	 * Creates the node name, respecting if a parts is empty.
	 *
	 * @param name the name
	 * @param extension the extension
	 * @return the string
	 */
	public String buildNodeName(String name, String extension) {
		if (name == null)
			name = "";
		if (extension == null)
			extension = "";
		String newName = name;
		// Example: ("report", "pdf") gives "report.pdf"; ("report", "") or a null extension gives
		// "report". A null name counts as empty.
		if (!extension.isEmpty()) {
			newName += "." + extension;
		}
		return newName;
	}

	/**
	 * Determines if the specified list of {@link INode} can be imported into the provided parent.
	 * 
	 * @param parent the parent
	 * @param toImport the nodes to import into the parent.
	 * @return <code>true</code> if the import is possible, otherwise <code>false</code>.
	 */
	public boolean canImport(INode parent, List<INode> toImport) {
		if ((toImport != null) && (parent != null)) {
			// Returns false for null input and whenever the service reports the parent as a
			// descendant of the nodes to import.
			if (!owner.getService().isDescendant(parent, toImport)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the clipboard.
	 */
	public void clearClipboard() {
		log.info("Clearing clipboard.");
		TransferableShareTreeNode transferable = new TransferableShareTreeNode(null);
		// Replaces the system clipboard with a node transferable holding no nodes. Passing no
		// owner means no lostOwnership callback.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
	}
	
	/**
	 * Clears the selection.
	 */
	private void clearSelection() {
		if (owner.getTable() != null) {
			log.info("Clearing selection of table");
			owner.getTable().clearSelection();
		}
		if (owner.getTree() != null) {
			log.info("Clearing selection of tree");
			owner.getTree().clearSelection();
		}
	}

	/**
	 * Collapses all shares of the encapsulated tree instance.
	 */
	public void collapseAllShares() {
		int rowCount = owner.getTree().getRowCount();
		log.info("collapsing tree nodes (#{})", rowCount);
		// Row 0, the root, stays expanded. Collapsing row i hides its visible descendants, so row
		// i+1 is then the next node on the same or a higher level.
		for (int i = 1; i <= rowCount; i++) {
			owner.getTree().collapseRow(i);
		}
		IShare rootShare = owner.getRootShare();
		reloadShareTreeStructureChanged(new TreePath(rootShare));
	}

	/**
	 * Copies and overwrites the provided node (a.k.a file) into the provided parent.
	 * 
	 * @param toCopy the node to copy.
	 * @param targetParent the target parent of the copied node.
	 */
	public void copyAndOverwriteNode(INode toCopy, IFolder targetParent) {
		try {
			owner.getService().copyAndOverwriteNode(toCopy, targetParent);
		} catch (RegistrationException e) {
			log.warn("error during overwriting node", e);
			owner.getParent().getExceptionHandler().handleException(e);
		}
	}

	/**
	 * Copy node link to clipboard.
	 * 
	 * @param mode the mode
	 */
	public void copyLinkToNode(PopupMenuMode mode) {
		List<INode> selectedNodes = getSelectedNodes(mode);
		// Only a single selection produces a link; otherwise nothing happens.
		if ((selectedNodes != null) && (selectedNodes.size() == 1)) {
			INode selectNode = selectedNodes.get(0);
			String serverBaseURL = owner.getOwner().getServerBaseURL();
			String shareLink = serverBaseURL + "/webui/client.html?activeTab=datarooms&nodeUUID=" + selectNode.getUuid();
			StringSelection stringSelection = new StringSelection(shareLink);
			try {
				// Setting the clipboard can fail while the system clipboard is unavailable. The
				// failure is logged and ignored.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, stringSelection);
			} catch (Exception e) {
				log.warn("Failed to copy share link to the clipboard.", e);
			}
		}
	}

	/**
	 * Copies a node to a destination folder.
	 * <p>
	 * Nothing is copied if the source node is already a direct child of the destination or is the destination itself.
	 * 
	 * @param destination the destination
	 * @param toCopy the node to copy.
	 * @param nameOfExistingFile the name of the newly copied node on destination
	 * @return the file node
	 */
	public INode copyNode(IFolder destination, INode toCopy, String nameOfExistingFile) {
		// Skips when the node already sits directly in the destination or is the destination. The
		// destination must not be null. On success the source node is returned, not the new copy.
		// Null is returned when skipped or when the service failed, after the error has been
		// handled.
		if (toCopy != null && !toCopy.getParentUuid().equals(destination.getUuid()) && !toCopy.getUuid().equals(destination.getUuid())) {
			try {
				owner.getService().copyNode(toCopy, destination, nameOfExistingFile);
				return toCopy;
			} catch (RegistrationException e) {
				owner.getParent().getExceptionHandler().handleException(e);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Creates a new {@link IFolder} inside the currently selected {@link INode} or as child node of the root node, depending the current focus of
	 * the {@link ShareContainer} is on the tree or table.
	 * <p>
	 * Depending on the popup menu the method adds the new folder either to the selected table node (or if no node is selected into the currently
	 * displayed table node), or as child to the currently selected share.
	 * 
	 * @param mode defines wether the popup menu is either on the table or the tree.
	 */
	public void createFolder(PopupMenuMode mode) {
		INode targetNode = null;
		switch (mode) {
		case TABLE_MENU:
			targetNode = getCurrentNodeInTable();
			break;
		case TREE_MENU:
			targetNode = getCurrentNodeInTree();
			break;
		default:
			break;
		}

		// target node is mandatory
		if (targetNode != null) {

			if (!ServiceWrapper.isServerDTO(targetNode)) {
				log.warn("Attempting to add folder to placeholder node, this shouldn't happen [{}]", targetNode.getName());
				return;
			}

			// find a proper folder name within the current context
			String folderName = getNameForNewFolder(targetNode);
			FolderDTO newFolder = new FolderDTO(folderName);
			INode newNode;
			try {
				// The target must be a folder for this cast to succeed.
				newNode = owner.getService().insertNode(newFolder, (IFolder) targetNode);
			} catch (RegistrationException e) {
				owner.getParent().getExceptionHandler().handleException(e);
				return;
			}
			// The cache is refreshed before the tree event so the model reads the new folder.
			owner.getService().refreshNodeAndChildren(targetNode);
			reloadShareTreeStructureChanged(owner.getService().getTreePathToNode(targetNode));
			final INode newlyCreatedFolder = newNode;

			// insert new folder into the current component in edit mode
			SwingUtilities.invokeLater(() -> {
				log.info("Creating new folder in '{}' from {}", newlyCreatedFolder.getName(), mode);
				switch (mode) {
				case TABLE_MENU:
					createFolderInTable(newlyCreatedFolder);
					break;
				case TREE_MENU:
					createFolderInTree(newlyCreatedFolder);
					break;
				default:
					break;
				}
			});
		}
	}

	/**
	 * Selects the newly created {@link IFolder} in the table and sets it into edit mode.
	 * 
	 * @param createdFolder created folder
	 */
	public void createFolderInTable(INode createdFolder) {
		// select newly created node in edit mode
		if (createdFolder != null) {
			JTable table = owner.getTable();
			SwingUtilities.invokeLater(table::requestFocus);
			// Looks up the row by exact name. The result is -1 when no row matches or the row is
			// hidden by the row filter, and then no editing starts.
			int viewRow = getViewRowByValue(createdFolder.getName());
			if (viewRow >= 0) {
				table.setRowSelectionInterval(viewRow, viewRow);
				startTableEditingAtRow(viewRow);
			}
		}
	}

	/**
	 * After the {@link IFolder} was created inside the currently selected {@link INode} as a child node, the new {@link IFolder}
	 * is selected and set into edit mode.
	 * 
	 * @param createdFolder created folder
	 */
	public void createFolderInTree(INode createdFolder) {
		// select newly created node in edit mode
		if (createdFolder != null) {
			final JTree tree = owner.getTree();
			TreePath path = ((ShareTreeDataModel) tree.getModel()).getPathToNode(createdFolder);
			if (path != null) {
				tree.setSelectionPath(((ShareTreeDataModel) tree.getModel()).getPathToNode(createdFolder));
				tree.startEditingAtPath(path);
			}
		}
	}

	/**
	 * Displays the current selected node in tree at the selected table.
	 */
	public void displaySelectedTreeNodeIntoTable() {
		TreePath[] paths = owner.getTree().getSelectionPaths();
		if (ArrayUtils.isNotEmpty(paths)) {
			// Only the first selected path is shown, and only if it is a folder.
			Object selectedComponent = paths[0].getLastPathComponent();
			if (selectedComponent instanceof IFolder) {
				((ShareFolderModel) owner.getTable().getModel()).loadChildrenForNode((IFolder) selectedComponent);
			}
		}
	}

	/**
	 * Downloads and runs the selected files if the popup menu is initiated from the table.
	 * 
	 * @param mode wether the tree or table context menu was opened.
	 */
	public void downloadAndRunSelectedFiles(PopupMenuMode mode) {
		switch (mode) {
		case TABLE_MENU:
			downloadAndRunSelectedFilesForTable(owner.getTable());
			break;
		default:
			break;
		}
	}

	/**
	 * Downloads and runs the selected file(s) of the provided table. Selected folders are opened instead.
	 * 
	 * @param table the table in which the selected node(s) are to download and run.
	 */
	private void downloadAndRunSelectedFilesForTable(JTable table) {
		log.debug("Downloading and running selected file");
		int[] selectedRows = table.getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++) {
			int selectedModelRow = table.convertRowIndexToModel(selectedRows[i]);
			selectedRows[i] = selectedModelRow;
		}
		// The nodes are read once before the loop, so table reloads started inside the loop do not
		// change what is processed.
		List<INode> nodes = ((ShareFolderModel) table.getModel()).getChildrenByIndices(selectedRows);

		Iterator<INode> iterator = nodes.iterator();
		FilesSyncFilterChain fileFilters = owner.getParent().getFileFilters();
		while (iterator.hasNext()) {
			INode node = iterator.next();
			if (node instanceof IFileNode) {
				// Only file nodes whose state is 3 are run; other files are skipped without a
				// message.
				if (((IFileNode) node).getState() == 3) {
					// A null filter list accepts every file. A file rejected by the filters gets
					// an error dialog instead.
					if (fileFilters.getFilters() == null || fileFilters.acceptByAllFilters(node)) {
						// Runs on the pool because runLocalFile synchronizes the file first. Its
						// IllegalStateException is thrown on the pool thread, not here.
						ThreadPool.INSTANCE.execute(() -> {
							runLocalFile(node);
						});
					} else {
						DialogFactory.errorMessage(Messages.MSG_SYNC_EXCLUDED_FROM_SYNCHRONIZATION_TITLE,
								String.format(Messages.MSG_SYNC_EXCLUDED_FROM_SYNCHRONIZATION, node.getName()));
					}
				}
			} else {
				// A selected folder is opened in tree and table. With several folders selected,
				// the last one processed ends up displayed.
				TreePath pathToNode = ((ShareTreeDataModel) owner.getTree().getModel()).getPathToNode(node);
				owner.getTree().setSelectionPath(pathToNode);
				displaySelectedTreeNodeIntoTable();
			}
		}

	}

	/**
	 * Downloads a node and runs it afterwards.
	 * <p>
	 * Execution of .exe files or similiar could result in damage on the user machine. Therefore, a warning is shown to the user before the
	 * execution start. Additionally, there is an option to configure the client for executable file execution without a manual confirmation each
	 * time.
	 * <p>
	 * The name of this property is {@value #PROPERTY_NAME_RUNG_WITHOUT_WARNING }
	 * 
	 * @param configManager the configuration manager.
	 * @param toDownload the file(s) to be downloaded and ran.
	 */
	@Deprecated
	public void downloadNodeAndRun(IConfigManager configManager, INode toDownload) {
		boolean execute;
		Boolean silent = false;
		if (configManager != null) {
			try {
				// A stored value of another type is logged and treated as false. A missing value
				// also leads to the dialog.
				silent = (Boolean) configManager.findValue(PROPERTY_NAME_RUNG_WITHOUT_WARNING);
			} catch (ClassCastException e) {
				log.warn("can not read property {}", PROPERTY_NAME_RUNG_WITHOUT_WARNING, e);
			}
		}
		if (silent != null && silent) {
			execute = silent;
		} else {
			execute = DialogFactory.createYesNoDialog("", Messages.MSG_SHARE_DOWNLOAD_WARNING, MessageDialogType.WARNING, null);
			if (execute && configManager != null) {
				// Confirming once stores true, so later calls run without asking.
				configManager.saveValue(PROPERTY_NAME_RUNG_WITHOUT_WARNING, execute);
			}
		}
		if (execute) {
			String downloadDir = System.getProperty("java.io.tmpdir");
			Set<INode> nodes = new HashSet<>();
			nodes.add(toDownload);
			TransferManager.startFileDownloading(owner.getParent(), nodes, downloadDir, true);
		}
	}

	/**
	 * Worker method for downloading list of nodes.
	 *
	 * @param selectedNodes the selected nodes
	 */
	private void downloadNodes(List<INode> selectedNodes) {
		if (CollectionUtils.isNotEmpty(selectedNodes)) {
			String path = getFileDownloadPath(selectedNodes);
			if (path != null && !path.isEmpty()) {
				// The set drops nodes that are equal to each other.
				TransferManager.startFileDownloading(owner.getParent(), new HashSet<>(selectedNodes), path, false);
			}
		}
	}

	/**
	 * Downloads the selected nodes depending on the currently used user interface elements like tree or table.
	 * 
	 * @param mode the mode in which this method is called, either over the application tree instance, or the table instance.
	 */
	public void downloadSelectedNodes(PopupMenuMode mode) {
		List<INode> selectedNodes = getSelectedNodes(mode);
		downloadNodes(selectedNodes);
	}
	
	/**
	 * Downloads the selected share.
	 */
	public void downloadShare() {
		List<INode> selectedNodes = new ArrayList<>(1);
		selectedNodes.add(owner.getSelectedShare());
		downloadNodes(selectedNodes);
	}

	/**
	 * Opens the share user invitation dialog of the selected share.
	 * 
	 * @param mode defines wether the popup belongs to the table or the tree.
	 */
	public void editMembersOfSelectedShare(PopupMenuMode mode) {
		List<INode> selectedNodes = getSelectedNodes(mode);
		if (selectedNodes != null && selectedNodes.size() == 1) {
			INode node = selectedNodes.get(0);
			// isAssignableFrom on the runtime class acts as an instanceof check here.
			if (IShare.class.isAssignableFrom(node.getClass())) {
				owner.openInviteUsersToShareDialog((IShare) node);
			}
		}
	}

	/**
	 * Filters out all files that does not exist in the file system.
	 * <p>Used only for upload files.
	 * 
	 * @param filesToFilter the files to filter
	 * @return the existing files, or <code>null</code> if none remain
	 */
	private List<File> filterNonExistingFiles(List<File> filesToFilter) {
		List<File> filteredFiles = filesToFilter;
		if (filteredFiles != null) {
			List<File> filesNotExist = new LinkedList<>();
			// Missing files are removed from the caller's list itself, so that list must be
			// modifiable. Walking backwards keeps remove(i) from shifting elements not yet
			// visited.
			for (int i = filteredFiles.size() - 1; i >= 0; i--) {
				File selectedFile = filteredFiles.get(i);
				if (!selectedFile.exists()) {
					filesNotExist.add(selectedFile);
					filteredFiles.remove(i);
				}
			}
			// Missing files were gathered last to first; reversing restores the input order for
			// the message.
			Collections.reverse(filesNotExist);
			if (!filesNotExist.isEmpty()) {
				StringBuilder builder = new StringBuilder();
				builder.append("One or more of the specified files do not exist and can't be uploaded. ");
				builder.append("The following files won't be added to the share:\n\n");
				for (File file : filesNotExist) {
					builder.append(file.getAbsolutePath());
					builder.append("\n");
				}
				String title = "Files do not exist";
				String message = builder.toString();
				// The error dialog is queued on the event dispatch thread and does not stop the
				// remaining files from being returned.
				SwingUtilities.invokeLater(() -> {
					DialogFactory.errorMessage(title, message);
				});
			}

			// An empty result becomes null, which callers treat as nothing to upload. Example: [a,
			// b, c] with b missing leaves [a, c] and reports b.
			if (filteredFiles.isEmpty()) {
				filteredFiles = null;
			}
		}
		return filteredFiles;
	}

	/**
	 * Generates unique name for duplicating existing file node in given folder.
	 * 
	 * @param target Node where file will be duplicated
	 * @param source Something like {filename}.msg
	 * @return duplicated file name.
	 */
	public String generateDuplicateNodeName(IFolder target, INode source) {
		if (source != null && target != null) {

			String fileName = source.getName();
			String nodeNameDefault = fileName;
			String nodeExtensionDefault = "";

			int indexOfExtension = fileName.lastIndexOf('.');
			// Splits at the last dot only if something follows it. "a.b.pdf" gives "a.b" and
			// "pdf"; "archive." stays whole with no extension; ".hidden" gives an empty name with
			// extension "hidden".
			if (indexOfExtension >= 0 && indexOfExtension < fileName.length() - 1) {
				nodeNameDefault = fileName.substring(0, indexOfExtension);
				nodeExtensionDefault = fileName.substring(indexOfExtension + 1);
			}

			return generateNodeName(target, nodeNameDefault, nodeExtensionDefault);
		}
		return null;
	}

	/**
	 * Returns available name for the new {@link INode} in the provided parent based on provided pattern. If pattern already exists, appends an
	 * incremental number. For example if {myStuff} exists, then returns {myStuff (2)}. If this name is reserved, then return next available number
	 * like {myStuff (3)} and so on.
	 * 
	 * @param parent the parent directly containing the new directory instance.
	 * @param pattern name pattern for the new file
	 * @param extension the extension
	 * 
	 * @return valid file name.
	 */
	public synchronized String generateNodeName(INode parent, String pattern, String extension) {

		List<? extends INode> allChildren;

		// A null parent means the name must be unique among the logged-in user's shares.
		if (parent != null) {
			allChildren = owner.getService().findChildren(parent);
		} else {
			allChildren = owner.getService().findAllSharesByLoggedInUser();
		}

		// Without a child list, the bare pattern is returned without the extension.
		if (allChildren == null) {
			return pattern;
		} else {

			List<String> childrenNames = new LinkedList<>();
			for (INode node : allChildren) {
				childrenNames.add(node.getName().toLowerCase());
			}

			// Names are compared in lower case, so "Report" collides with "report". Numbering
			// starts at 2: if "New Folder" exists the result is "New Folder (2)", and if that is
			// taken as well, "New Folder (3)". The counter goes before the extension, e.g. "notes
			// (2).txt".
			if (childrenNames.contains(buildNodeName(pattern, extension).toLowerCase())) {
				int i = 1;
				String newName;
				do {
					i++;
					newName = buildNodeName(pattern + " (" + i + ")", extension);
				} while (childrenNames.contains(newName.toLowerCase()));
				return newName;
			} else {
				return buildNodeName(pattern, extension);
			}
		}

	}

	/**
	 * Returns either the current selected node in the table, or if no node is selected the parent node of the table.
	 * 
	 * @return the selected node or the parent node of the table if no node is selected.
	 */
	public INode getCurrentNodeInTable() {
		List<INode> nodes = getSelectedNodesForATable(owner.getTable());
		// in table mode we need to set the target to the selected table node.
		if (!nodes.isEmpty()) {
			return nodes.get(0);
		} else {
			// if no selection is done, use the parent treemodel
			return ((ShareFolderModel) owner.getTable().getModel()).getParentNode();
		}
	}

	/**
	 * Reset row filter of the table.
	 */
	public void resetSearchRowFilter() {
		RowSorter<?> rowSorter = owner.getTable().getRowSorter();
		if (rowSorter instanceof TableRowSorter) {
			((TableRowSorter<?>) rowSorter).setRowFilter(null);
		}
	}

	/**
	 * Returns the current selected {@link INode} in the tree. If no {@link INode} is selected, the {@link JTree} root is returned.
	 * 
	 * @return the current selected node.
	 */
	public INode getCurrentNodeInTree() {
		List<INode> nodes = getSelectedNodesForATree(owner.getTree());
		// decide if we get the last selection and use it or just the root
		if (CollectionUtils.isNotEmpty(nodes)) {
			return nodes.get(0);
		} else {
			return (INode) owner.getTree().getModel().getRoot();
		}
	}

	/**
	 * Returns default download path. If the given list of nodes do not contain the share then the selected share is used.
	 * <p>
	 * 
	 * Format  "{userHome}/DRAVANIX-Workspace/{shareName}"
	 *
	 * @param nodes list of nodes
	 * @return the default download path
	 */
	private File getDefaultDownloadPath(List<INode> nodes) {
		boolean containsShare = false;
		for (INode node : nodes) {
			if (node instanceof IShare) {
				containsShare = true;
				break;
			}
		}

		File homeFolder = HomeFolderUtil.getInstance().getHomeFolder();
		File dravanixFolder = new File(homeFolder, DRAVANIX_WORKSPACE_FOLDER);
		// Example: for nodes inside share "Project" the default is {home}/DRAVANIX-Workspace/Project.
		// If any node is itself a share, the workspace folder itself is used.
		if (!containsShare) {
			IShare selectedShare = owner.getSelectedShare();
			dravanixFolder = new File(dravanixFolder, selectedShare.getName());
		}
		if (!dravanixFolder.exists()) {
			// If the folder cannot be created, the current working directory "." is used.
			if (!dravanixFolder.mkdirs()) {
				dravanixFolder = new File(".");
			}
		}
		return dravanixFolder;
	}

	/**
	 * Prompts the user to select a target file download path and returns it as string.
	 * <p>
	 * Uses the default download path of the provided nodes as starting point.
	 * 
	 * @param selectedNodes list of some selected nodes
	 * @return the customized file download.
	 */
	private String getFileDownloadPath(List<INode> selectedNodes) {
		File defaultPath = getDefaultDownloadPath(selectedNodes);
		Path selectedFolder = CrossplatformUtil.getFileDownloadFolder(owner.getParent(), defaultPath);
		if (selectedFolder != null) {
			if (Files.notExists(selectedFolder)) {
				DialogFactory.errorMessage(Messages.MSG_FOLDER_NOT_FOUND_HEADER, String.format(Messages.MSG_FOLDER_NOT_FOUND, selectedFolder.toString()));
				// Prompts again until the user picks an existing folder or cancels. Cancel returns
				// null, which downloadNodes treats as an abort.
				return getFileDownloadPath(selectedNodes);
			}
			else {
				return selectedFolder.toString();
			}
		}
		return null;
	}

	/**
	 * Returns proper name of the new folder.
	 *
	 * @param targetNode the folder where we want to add these files.
	 * @return proper name of the new folder
	 */
	private String getNameForNewFolder(INode targetNode) {
		String nodeName = Messages.NEW_FOLDER_DESC;
		String nodeExtensionDefault = "";
		return generateNodeName(targetNode, nodeName, nodeExtensionDefault);
	}

	/**
	 * Returns the destination folder for paste operation.
	 *
	 * @param mode the mode in which is this method called. Mode equals the PopupMenu UI element.
	 * @return the destination folder for the paste action.
	 */
	private IFolder getPasteDestinationFolder(PopupMenuMode mode) {
		IFolder destination = null;
		// select destination for the paste operation
		switch (mode) {
		case TABLE_MENU:
			destination = ShareControlUtil.getParentForImportInTable(owner.getTable());
			break;
		case TREE_MENU:
			destination = ShareControlUtil.getParentForImportInTree(owner.getTree());
			break;
		default:
			break;
		}
		// The fallback casts the tree root, so the root must be an IFolder.
		if (destination == null) {
			// fall back to the root of the tree
			destination = (IFolder) owner.getTree().getModel().getRoot();
		}
		return destination;
	}

	/**
	 * Returns the currently selected node(s) depending on the in which mode this method is called. Mode equals the parent PopupMenu UI element.
	 * 
	 * @param mode the mode in which this method in question is called.
	 * @return the currently selected node(s) depending on the in which mode this method is called or <code>null</code> if mode is not known.
	 */
	public List<INode> getSelectedNodes(PopupMenuMode mode) {
		switch (mode) {
		case TABLE_MENU:
			return getSelectedNodesForATable(owner.getTable());
		case TREE_MENU:
			return getSelectedNodesForATree(owner.getTree());
		default:
			// Modes other than table and tree give null, so callers must check the result.
			return null;
		}
	}

	/**
	 * Returns the currently selected {@link IShare} instance of the encapsulated {@link JTree} instance.
	 * 
	 * @return the selected {@link IShare}.
	 */
	public IShare getShareBySelectedNode() {
		return getShareBySelectedNodeForATree(owner.getTree());
	}

	/**
	 * Returns the currently selected {@link IShare} instance of the encapsulated {@link JTree} instance.
	 * 
	 * @param tree the JTree instance to be used to resolve the currently selected share node.
	 * @return the selected {@link IShare}.
	 */
	public IShare getShareBySelectedNodeForATree(JTree tree) {
		IShare selectedShare = null;
		if (tree != null) {
			TreePath path = tree.getSelectionPath();
			if (path != null) {
				// Walks up from the selection to the nearest share. Null is returned if no share
				// lies on the path.
				while (path != null && !(path.getLastPathComponent() instanceof IShare)) {
					path = path.getParentPath();
				}
			}
			if (path != null && path.getLastPathComponent() instanceof IShare) {
				selectedShare = (IShare) path.getLastPathComponent();
			}
		}
		return selectedShare;
	}

	/**
	 * @param mode the popup menu mode
	 * @return the upload target folder for the popup mode, or <code>null</code> if none could be determined
	 */
	public INode getUploadTarget(PopupMenuMode mode) {
		IFolder target = null;
		// select target for the upload operation
		switch (mode) {
		case TABLE_MENU:
			target = ShareControlUtil.getParentForImportInTable(owner.getTable());
			break;
		case TREE_MENU:
			target = ShareControlUtil.getParentForImportInTree(owner.getTree());
			break;
		default:
			break;
		}
		// Unlike the paste destination, there is no fallback to the root here; null means no
		// upload.
		return target;
	}

	/**
	 * If a node name includes invalid characters, this method visualizes which characters are excepted and replaces them with a proper string. If
	 * a provided node name is not unique within its scope, the method appends an incremental number to the newly chosen nodeName.
	 * 
	 * @param nodeToBeRenamed the affected node to be renamed.
	 * @param newName proposal of the new name.
	 * @return  valid and unique name for the node or <code>null</code> if user has canceled the operation.
	 */
	public String getValidNodeName(INode nodeToBeRenamed, String newName) {
		boolean valid = false;
		String validNodeName = FileUtil.findFilenameAllowed(newName);

		// Despite its name, valid becomes true when the proposed name had to change, either
		// because characters were replaced or, below, because it collides.
		if (!validNodeName.equals(newName)) {
			valid = true;
		}

		boolean isUniqueName;
		// Share names are checked against all shares; other nodes only against their siblings.
		if (nodeToBeRenamed instanceof IShare) {
			isUniqueName = !owner.getService().isShareExists(validNodeName);
		} else {
			isUniqueName = isUniqueNodeName(nodeToBeRenamed, validNodeName);
		}

		if (!isUniqueName) {
			valid = true;
			String nodeName = validNodeName;
			String extension = "";
			// Only files keep their extension after the counter, so "a.txt" becomes "a (2).txt",
			// while a folder "a.b" becomes "a.b (2)".
			if (nodeToBeRenamed instanceof IFileNode) {
				int lastIndexOfDOT = validNodeName.lastIndexOf('.');
				if (lastIndexOfDOT >= 0 && lastIndexOfDOT < validNodeName.length() - 1) {
					nodeName = validNodeName.substring(0, lastIndexOfDOT);
					extension = validNodeName.substring(lastIndexOfDOT + 1);
				}
			}
			INode parent = owner.getService().getParent(nodeToBeRenamed);
			validNodeName = generateNodeName(parent, nodeName, extension);
		}

		// Both dialogs return the changed name on confirmation and null on cancel. When characters
		// were replaced and the name also collided, only the collision dialog is shown.
		if (valid && isUniqueName) {
			if (UIStaticHandler.showNameInvalidCharacter(nodeToBeRenamed, newName, validNodeName)) {
				return validNodeName;
			} else {
				return null;
			}
		} else if (valid && !isUniqueName) {
			if (UIStaticHandler.showNameCollisionMessage(nodeToBeRenamed, newName, validNodeName)) {
				return validNodeName;
			} else {
				return null;
			}
		} else {
			// Reached only when the name needed no change, so newName equals validNodeName here.
			return newName;
		}

	}

	/**
	 * Searches for an {@link INode} in the {@link JTable} with the provided name and returns the table row. If no node is found, -1 is returned.
	 * 
	 * @param value the name of the node
	 * @return the row the specified value is stored in.
	 */
	private int getViewRowByValue(String value) {
		JTable table = owner.getTable();
		ShareFolderModel model = (ShareFolderModel) table.getModel();
		int row = -1;
		for (int i = 0; i < model.getRowCount(); i++) {
			String nodeName = model.getNodeAt(i).getName();
			if (nodeName.equals(value)) {
				row = table.convertRowIndexToView(i);
				break;
			}
		}
		return row;
	}

	/**
	 * Invokes the execution of file duplication.
	 * <p>
	 * Collision detection is resolved by the copyNode method.
	 * <p>
	 * Nodes are processed in this order: copy, copy and overwrite, move, move and overwrite.
	 * 
	 * @param folder target destination for copy and/or move nodes
	 * @param copyNodes new file node name as key and original file node as value.
	 * @param moveNodes nodes to be moved.
	 * @param nodesToCopyOverwrite nodes to copy and overwrite.
	 * @param nodesToMoveOverwrite nodes to move and overwrite.
	 * @param parallelProgressHandler handler.
	 * @param elementFinishProgress string identifier for progress handler.
	 */
	public void invokeCopyAndMoveQueue(IFolder folder, Map<String, INode> copyNodes, List<INode> moveNodes, List<INode> nodesToCopyOverwrite,
			List<INode> nodesToMoveOverwrite, ParallelProgressHandler parallelProgressHandler, String elementFinishProgress) {
		// The total is fixed before the worker starts, and every processed element adds exactly
		// one step. Example: 2 copies, 1 overwrite-copy, 3 moves and 0 overwrite-moves give 6
		// steps.
		int totalOperations = copyNodes.size() + moveNodes.size() + nodesToCopyOverwrite.size() + nodesToMoveOverwrite.size();
		Map<String, IFolder> savedFolders = new HashMap<>();
		// Folders to purge from the cache are keyed by UUID, so each is cleared once however many
		// moved nodes came from it. The destination is always included.
		savedFolders.put(folder.getUuid(), folder);

		ProgressIndicatorHandler progressIndicatorHandler = parallelProgressHandler.getProgressHandler(elementFinishProgress);
		// The caller must register a progress handler under elementFinishProgress before calling
		// this method.
		Assert.notNull(progressIndicatorHandler, "Unable to continue, progress handler not found for identifier" + elementFinishProgress);
		progressIndicatorHandler.updateProgressTotal(totalOperations);

		Runnable work = () -> {
			IServiceWrapper cachingService = owner.getService();
			try {

				log.info("Starting copy and move batch [{}] nodes]", totalOperations);

				// Deal with elements to copy
				for (Map.Entry<String, INode> entry : copyNodes.entrySet()) {
					String newNodeName = entry.getKey();
					cachingService.copyNode(entry.getValue(), folder, newNodeName);
					progressIndicatorHandler.updateProgress(1L);
				}

				// Deal copy and overwrite nodes
				for (INode nodeToCopyOverwrite : nodesToCopyOverwrite) {
					cachingService.copyAndOverwriteNode(nodeToCopyOverwrite, folder);
					progressIndicatorHandler.updateProgress(1L);
				}

				// Deal with elements to move
				for (INode nodeToMove : moveNodes) {
					// Refresh parent folders from which entries were deleted, looked up before the move
					String parentUUID = nodeToMove.getParentUuid();
					// A parent is looked up only once per UUID. A null parent is not recorded and
					// gets no cache purge.
					if (savedFolders.get(parentUUID) == null) {
						IFolder parentFolderToAdd = cachingService.getParent(nodeToMove);
						if (parentFolderToAdd != null) {
							savedFolders.put(parentUUID, parentFolderToAdd);
						}
					}
					cachingService.moveNode(nodeToMove, folder);
					progressIndicatorHandler.updateProgress(1L);
				}

				// Deal with the nodes that have to be moved and overwrite
				for (INode nodeToMoveOverwrite : nodesToMoveOverwrite) {
					// Refresh parent folders from which entries were deleted, looked up before the move
					String parentUUID = nodeToMoveOverwrite.getParentUuid();
					if (savedFolders.get(parentUUID) == null) {
						IFolder parentFolderToAdd = cachingService.getParent(nodeToMoveOverwrite);
						if (parentFolderToAdd != null) {
							savedFolders.put(parentUUID, parentFolderToAdd);
						}
					}
					cachingService.moveAndOverwriteNode(nodeToMoveOverwrite, folder);
					progressIndicatorHandler.updateProgress(1L);
				}

				// The purge runs after all operations, so the views reloaded by refreshViews below
				// read fresh children for the destination and every recorded source folder.
				for (Map.Entry<String, IFolder> entry : savedFolders.entrySet()) {
					cachingService.removeChildrenFromCache(entry.getValue());
				}
				owner.getClient().getPublisher().publish(new ClientEventCopyOrMoveFinished());
				SwingUtilities.invokeLater(() -> {
					parallelProgressHandler.endProgress(elementFinishProgress);
				});
			} catch (Exception e) {
				log.warn("Exception ocurred while copying/moving elements", e);
				owner.getClient().getPublisher().publish(new ClientEventCopyOrMoveCancelled());
				owner.getClient().getPublisher().publish(new ClientEventRefreshViews(ShareUI.EVENT_SCOPE, true));
				parallelProgressHandler.endProgress(elementFinishProgress);
				SwingUtilities.invokeLater(() -> ExceptionDialog.showExceptionDialog(e, owner.getClient()));
			}
			// Reached after both success and failure, so the views are always refreshed from this
			// worker thread.
			log.info("Finished copy and move batch.");
			
			// Refresh views
			refreshViews();
		};
		// Runs off the calling thread, so this method returns before any copy or move starts.
		ThreadPool.INSTANCE.execute(work);
	}

	/**
	 * Confirms and starts the deletion of the nodes that are provided per parameter (a list of {@link INode}).
	 * <p>
	 * The list is remove from the view, therefore the selection is returned to the parent folder.
	 *
	 * @param nodes the nodes to be deleted.
	 * @return <code>true</code> if user confirms the deletion, otherwise <code>false</code>
	 */
	private boolean invokeElementsDeletion(List<INode> nodes) {
		if (!nodes.isEmpty() && UIStaticHandler.confirmDeletion(nodes)) {
			// The parent of the first node is selected before the nodes are removed, so the tree
			// does not keep a selection on deleted nodes. The list must not be null. Nothing
			// happens when it is empty or the user declines.
			INode parent = owner.getService().getParent(nodes.get(0));
			// select the parent of the nodes to be deleted
			selectTreeNode(parent);
			removeElements(nodes);
			return true;
		}
		return false;
	}

	/**
	 * Determines if the provided <code>content</code> is unique as name among the siblings of the provided <code>node</code>.
	 * 
	 * @param node the node to check against
	 * @param content the name which should be unique within the parent of the provided <code>node</code>.
	 * @return <code>true</code> if the content is unique, otherwise <code>false</code>
	 */
	public boolean isUniqueNodeName(INode node, String content) {

		if (node != null) {
			// Keeping the current name, compared exactly and case-sensitively, counts as unique.
			// Otherwise the service is asked whether the parent already holds this name. A null
			// node is never unique.
			if (node.getName().equals(content)) {
				return true;
			} else {
				return !owner.getService().nodeExists(content, node.getParentUuid());
			}
		}
		return false;

	}

	/**
	 * Handles opening the folder in the share dimension.
	 *
	 * @param mode the mode
	 */
	public void openSelectedFolderInShare(PopupMenuMode mode) {
		List<INode> selectedNodes = getSelectedNodes(mode);
		if ((selectedNodes != null) && (selectedNodes.size() == 1)) {
			final INode node = selectedNodes.get(0);
			if (IFolder.class.isAssignableFrom(node.getClass())) {
				owner.selectTargetNode(node);
			}
		}
	}

	/**
	 * Handles opening the folder locally.
	 * <p>
	 * This is possible only for folders in the synchronized share.
	 *
	 * @param mode the mode
	 */
	public synchronized void openSelectedFolderLocally(PopupMenuMode mode) {
		// get the selected node
		List<INode> selectedNodes = getSelectedNodes(mode);
		if ((selectedNodes != null) && (selectedNodes.size() == 1)) {
			INode node = selectedNodes.get(0);
			// if it's not a folder, search it's parent and use that
			if (!IFolder.class.isAssignableFrom(node.getClass())) {
				// A selected file opens its parent folder.
				node = owner.getService().getParent(node);
			}
			if (IFolder.class.isAssignableFrom(node.getClass())) {

				IShareWorkspaceResolver workspaceResolver = owner.getParent().getWorkspaceResolver();
				ISyncStatusManager syncStatusManager = owner.getParent().getSyncStatusManager();

				String shareUUID = owner.getSelectedShare().getUuid();
				// Nothing happens unless the selected share is under synchronization.
				if (owner.getParent().getWorkspaceResolver().isShareUnderSynchronization(shareUUID)) {
					try {
						String absolutePath = null;
						// The share itself maps to its workspace root. Other folders need a sync
						// status entry to resolve a local path.
						if (owner.getSelectedShare().getUuid().equals(node.getUuid())) {
							absolutePath = owner.getParent().getWorkspaceResolver().resolveWorkspacePath(owner.getSelectedShare());
						} else {
							SyncDataEntry status = syncStatusManager.findSyncStatus(shareUUID, node.getUuid());
							if (status != null) {
								absolutePath = workspaceResolver.findAbsolutePath(owner.getSelectedShare(), status);
							}
						}
						// this can happen, when this node is not part of the
						// synchronized data
						if (absolutePath != null) {
							try {
								Desktop.getDesktop().open(new File(absolutePath));
							} catch (Exception e) {
								throw new IllegalStateException("Unable to open the folder locally.", e);
							}
						} else {
							log.warn("Can not open item due absolute path is not defined.");
						}
					} catch (NoShareWorkspaceDefinedException e) {
						log.warn("Unable to open the local folder: no share workspace location defined.", e);
					}
				}
			}
		}
	}

	/**
	 * Pastes the current clipboard data into the paste destination folder.
	 * 
	 * @param mode the mode in which is this method called. Mode equals the PopupMenu UI element.
	 * @return the result of the import of the clipboard data.
	 */
	public boolean pasteDataFromClipboard(PopupMenuMode mode) {
		IFolder destinationFolder = getPasteDestinationFolder(mode);
		Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
		return TransferHelper.importTransferableData(owner, this, transferable, destinationFolder, true);
	}

	/**
	 * Creates the node labeled transferable, which is equivalent to the current node(s) selection (tree popup context menu).
	 * After the transferable creation, the transferable is placed into the system clipboard. 
	 * 
	 * @param mode the mode in which is this method called.
	 * @param isCut defines wether the selection must be cut (<code>true</code>) or copy (<code>false</code>)
	 */
	public void putSelectedItemsToClipboard(PopupMenuMode mode, boolean isCut) {
		// get the selected nodes
		List<INode> selectedNodes = getSelectedNodes(mode);
		if(selectedNodes != null && !selectedNodes.isEmpty()) {
			TransferableShareTreeNode transferable = new TransferableShareTreeNode(selectedNodes);
			// The clipboard holds the same kind of transferable for cut and copy. The distinction
			// is stored in DataTransferUtility.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
			// copy is negation of isCut
			DataTransferUtility.getInstance().setCopyItems(!isCut);
		}
	}

	/**
	 * Refreshes the share cache, reloads tree and table and selects the provided node, or the current selection if no node is provided.
	 * 
	 * @param selectedNode the node to select, may be <code>null</code>.
	 */
	public void refreshViews(INode selectedNode) {
		// The flag makes a nested call return without work. It is cleared only at the end of this
		// block.
		if (!refreshingViews) {
			refreshingViews = true;
			try {
				INode selectedTableNode;
				INode selectedTreeNode;
				if (selectedNode != null) {
					selectedTableNode = selectedNode;
					selectedTreeNode = selectedNode;
					// With an explicit target all shares are collapsed first, so the tree shows only
					// the path to the new selection.
					collapseAllShares();
				} else {
					selectedTableNode = getCurrentNodeInTable();
					selectedTreeNode = getCurrentNodeInTree();
				}
				owner.getService().refreshShareCache();
				// Table and tree reloads are queued on the event dispatch thread, while the selection
				// below runs directly.
				updateTableUI();
				updateTreeUI();

				try {
					selectTreeNode(selectedTreeNode);
					if (selectedTableNode != null) {
						selectNode(selectedTableNode);
					}
				} catch (Exception e) {
					log.debug("Excpetion occurred during node selection in tree", e);
				}
			} finally {
				refreshingViews = false;
			}
		}
	}

	/**
	 * Refreshes the views keeping the current selection of tree and table.
	 */
	public void refreshViews() {
		refreshViews(null);
	}

	/**
	 * Reloads the entire {@link JTable} with its current parent in the encapsulated {@link ShareContainer}.
	 * <p>
	 * The method uses Swing architecture to invoke the table reloading.
	 */
	private void reloadShareTable() {
		SwingUtilities.invokeLater(() -> {
			if (owner.getTable() != null) {
				((ShareFolderModel) owner.getTable().getModel()).reloadTable();
			}
		});
	}

	/**
	 * Reloads the table with always reloading only the direct children of the currently displayed node.
	 */
	public void reloadShareTableFromService() {
		reloadShareTableFromService(false);
	}

	/**
	 * Reloads the table with reloading either the current selected children (usually its the direct children of the currently displayed node) or
	 * the direct children of the root node (in this case the current share).
	 *
	 * @param internalRefresh defines wether the current selected parent node is used for refreshing the children (<code>false</code> argument) or
	 * if the current selected node serves the as content node.
	 */
	public void reloadShareTableFromService(boolean internalRefresh) {
		if (owner.getTable() != null) {
			ShareFolderModel model = (ShareFolderModel) owner.getTable().getModel();
			// The selection is captured as nodes before reloading, because row indices change.
			// Afterwards each node still present is reselected through its new model row,
			// converted to a view row.
			List<INode> selectedNodes = getSelectedNodesForATable(owner.getTable());
			// With internalRefresh the table loads the children of the tree's selected node, its
			// parent for a file, or the root when nothing is selected. Otherwise the table's
			// current parent is reloaded.
			if (internalRefresh) {
				TreePath selectionPath = owner.getTree().getSelectionPath();
				INode newParent = null;
				// if selection is null, then reload from the root
				if (selectionPath != null) {
					newParent = (INode) selectionPath.getLastPathComponent();
					if (newParent instanceof IFileNode) {
						// select parent when one selected node is a file instead of folder
						newParent = owner.getService().getParent(newParent);
					}
				} else {
					newParent = (INode) owner.getTree().getModel().getRoot();
				}
				model.loadChildrenForNode(newParent);
			} else {
				model.loadChildrenForNode(model.getParentNode());
			}
			for (INode nodeToSelect : selectedNodes) {
				int modelRow = model.getModelIndexByNode(nodeToSelect);
				if (modelRow >= 0) {
					int viewIndex = owner.getTable().convertRowIndexToView(modelRow);
					owner.getTable().addRowSelectionInterval(viewIndex, viewIndex);
				}
			}
		}
	}

	/**
	 * Fires a tree change event on the registered tree model of the {@link #owner}.
	 * 
	 * @param path the path to the changed node.
	 */
	public void reloadShareTreeNodesChanged(TreePath path) {
		if (owner.getTable() != null) {
			((ShareTreeDataModel) owner.getTree().getModel()).fireTreeNodesChanged(path);
			updateTableUI();
		}
	}

	/**
	 * Fires a tree change event on the registered tree model of the {@link #owner}.
	 * 
	 * @param path the path to the changed node.
	 */
	public void reloadShareTreeNodesInserted(TreePath path) {
		if (owner.getTree() != null) {
			((ShareTreeDataModel) owner.getTree().getModel()).fireTreeNodesInserted(path);
			updateTableUI();
		}
	}

	/**
	 * Fires a tree change event on the registered tree model of the {@link #owner}.
	 * 
	 * @param path the path to the changed node.
	 */
	public void reloadShareTreeNodesRemoved(TreePath path) {
		if (owner.getTree() != null) {
			((ShareTreeDataModel) owner.getTree().getModel()).fireTreeNodesRemoved(path);
			updateTableUI();
		}
	}

	/**
	 * Fires a structure changed event on the provided tree path.
	 * 
	 * @param treePath the treePath to the node with a changed structure (e.g.: new children, removed children and so on)
	 */
	public void reloadShareTreeStructureChanged(TreePath treePath) {
		if (owner.getTree() != null && treePath != null) {
			IShare rootShare = owner.getRootShare();
			Object[] pathArray = treePath.getPath();
			TreePath pathToShare = treePath;
			// Paths that do not start with the root share, compared by toString, get it prepended.
			// For example [Share A, Folder 1] becomes [root, Share A, Folder 1], so the event path
			// starts at the model's root.
			if (pathArray.length <= 0 || !pathArray[0].toString().equals(rootShare.toString())) {

				pathToShare = new TreePath(rootShare);
				for (Object object : treePath.getPath()) {
					pathToShare = pathToShare.pathByAddingChild(object);
				}

			}
			((ShareTreeDataModel) owner.getTree().getModel()).fireTreeStructureChanged(pathToShare);
			updateTableUI();
		}
	}

	/**
	 * Reloads the table and the tree of the {@link #owner}, but in different way than the #refreshViews() method.
	 * The difference is that the share cache of the root share is cleared or refreshed.
	 * <p>
	 * Additionally, the tree is reloaded and the root share selected.
	 * 
	 * @see #refreshViews()
	 */
	public void reloadViews() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public synchronized void run() {
				try {
					// This runs on the event dispatch thread, so the pause of about 100 ms blocks
					// the UI. Nothing notifies this runnable's monitor, so the wait normally lasts
					// the full timeout. On interrupt the flag is restored and the reload still
					// goes ahead.
					wait(100);
				} catch (InterruptedException e) {
					log.warn("Can not reload views", e);
					Thread.currentThread().interrupt();
				}
				IShare rootShare = owner.getRootShare();
				collapseAllShares();
				owner.getService().clearOrRefreshShareCache(rootShare);
				updateViews(null, true);
				selectNode(rootShare);
			}
		});
	}

	/**
	 * Removes a cached node, made for external synchronization update.
	 *
	 * @param toRemove the node to remove.
	 */
	public void removeElementFromCache(INode toRemove) {
		owner.getService().removeElementFromCache(toRemove);
	}

	/**
	 * Asynchronously starts the deletion of elements.
	 * 
	 * @param toDelete the list of elements in questions.
	 */
	private void removeElements(List<INode> toDelete) {
		owner.getClient().getPublisher().publish(new ClientEventDeletionStarted());

		// A random UUID keys the progress handler, so each deletion run gets its own progress
		// entry.
		String elementFinishProgress = UUID.randomUUID().toString();
		ParallelProgressHandler parallelProgressHandler = owner.getOwner().getParallelProgressHandler();
		parallelProgressHandler.addProgressHandler(elementFinishProgress, ProgressIndicatorHandler.ProgressMode.DELETING);
		ProgressIndicatorHandler progressIndicatorHandler = parallelProgressHandler.getProgressHandler(elementFinishProgress);

		IFolder parentToRemoveFrom = null;
		if (CollectionUtils.isNotEmpty(toDelete)) {
			// The parent is taken from the first node before nested children are filtered out. It
			// is later used as the tree path to refresh when a folder was removed.
			parentToRemoveFrom = owner.getService().getParent(toDelete.get(0));
		}

		// Filter out all nested children from the list of elements to be deleted, so
		// that they do not have to be deleted twice
		toDelete = owner.getService().filterNestedChildren(toDelete);

		// Set when a share is among the nodes to be deleted
		boolean isShareSelected = false;
		List<INode> filteredToDelete = new ArrayList<>();

		boolean folderRemoved = false;

		// Each node is checked on its own. A share needs delete permission for that share; any
		// other node needs write permission in shares. Nodes that fail the check are dropped
		// without a message.
		for (INode node : toDelete) {
			// Check the permissions
			boolean validNode = false;
			if (node instanceof IShare) {
				if (permissionHelper.canDeleteShare((IShare) node)) {
					isShareSelected = true;
					validNode = true;
				}
			} else {
				if (permissionHelper.canWriteInShares()) {
					validNode = true;
				}
			}

			if (validNode) {
				filteredToDelete.add(node);
				IServiceWrapper cachingService = owner.getService();
				if (node instanceof IFolder) {
					folderRemoved = true;
				}
				// Nodes leave the cache here, before the server deletion runs on the worker
				// thread, so views drop them at once. If a later server call fails, the failure
				// path publishes a forced refresh event.
				cachingService.removeElementFromCache(node);
			}
		}

		if (CollectionUtils.isNotEmpty(filteredToDelete)) {

			// When a share is among the deleted nodes, the tree refresh is fired from the root
			// share instead of the first node's parent.
			if (isShareSelected) {
				// Remove from deleted shares
				parentToRemoveFrom = owner.getRootShare();
			}

			List<INode> toDeleteAsync = filteredToDelete;
			progressIndicatorHandler.startProgress(ProgressIndicatorHandler.ProgressMode.DELETING, true);
			progressIndicatorHandler.updateProgressTotal(filteredToDelete.size());

			final boolean folderRemovedFinal = folderRemoved;
			final IFolder parentToRemoveFromFinal = parentToRemoveFrom;

			Runnable work = () -> {
				StopWatch sw = StopWatch.createStarted();
				int nodesAboutToBeDeleted = toDeleteAsync.size();
				log.info("Starting deletion of #{} nodes", nodesAboutToBeDeleted);
				try {
					// Deletions run one after another. The first exception stops the remaining
					// deletions and goes to the failure path.
					for (INode nodeToBeDeleted : toDeleteAsync) {
						if (nodeToBeDeleted instanceof IShare) {
							owner.getService().deleteShare((IShare) nodeToBeDeleted);
						} else {
							owner.getService().deleteNode(nodeToBeDeleted);
						}
						progressIndicatorHandler.updateProgress(1L);
					}
					parallelProgressHandler.endProgress(elementFinishProgress);
					owner.getClient().getPublisher().publish(new ClientEventDeletionFinished());
					// The tree needs a structure change only when a folder went away. File
					// deletions show only in the table, which is reloaded in either case.
					if (folderRemovedFinal) {
						ShareTreeDataModel treeModel = (ShareTreeDataModel) owner.getTree().getModel();
						treeModel.fireTreeStructureChanged(treeModel.getPathToNode(parentToRemoveFromFinal));
					}
					reloadShareTable();
				} catch (Exception e) {
					log.warn("Error ocurred while deleting elements", e);
					parallelProgressHandler.endProgress(elementFinishProgress);
					owner.getClient().getPublisher().publish(new ClientEventDeletionFinished());
					owner.getClient().getPublisher().publish(new ClientEventRefreshViews(ShareUI.EVENT_SCOPE, true));
					SwingUtilities.invokeLater(() -> ExceptionDialog.showExceptionDialog(e, owner.getClient()));
				}
				sw.stop();
				log.info("Finished deleting #{} nodes in {} seconds.", nodesAboutToBeDeleted, sw.getTime(TimeUnit.SECONDS));
			};
			ThreadPool.INSTANCE.execute(work);
		}
	}

	/**
	 * Removes the logged-in user from the selected share.
	 *
	 * @param mode - the popup menu mode, whereupon the delete takes place
	 */
	public void removeLoggedInUserFromSelectedShare(PopupMenuMode mode) {
		List<INode> selected = getSelectedNodes(mode);
		if (CollectionUtils.isNotEmpty(selected) && selected.size() == 1) {
			INode selectedNode = selected.get(0);
			// Wrapper nodes are excluded even when they are shares.
			if (selectedNode instanceof IShare && !(selectedNode instanceof BaseNodeWrapper)) {
				IShare toDelete = owner.getSelectedShare();
				clearSelection();
				try {
					owner.getService().removeLoggedInUserFromShare(toDelete.getUuid());
					// The cache entry is removed only when the backend call succeeded.
					owner.getService().removeElementFromCache(toDelete);
				} catch (ShareMembershipDeleteException e) {
					log.error("Error on removing Logged in User from Share in Backend or from UI Cache", e);
				}
				// The event object is used only to obtain its force-reload flag.
				ClientEventRefreshViews forceWithoutScrollUp = new ClientEventRefreshViews(ShareUI.EVENT_SCOPE, true);
				owner.getOwner().updateShareUI(forceWithoutScrollUp.getForceReload());
			}
		}
	}

	/**
	 * Starts deletion of selected {@link IFolder}, {@link IFileNode} and {@link IShare}.
	 * 
	 * @param mode the mode in which this method was started, either from tree or from table context popup menu.
	 */
	public void removeSelectedElements(PopupMenuMode mode) {
		List<INode> toDelete = getSelectedNodes(mode);
		invokeElementsDeletion(toDelete);
	}

	/**
	 * Downloads and runs the selected share partially (given nodeToRun) and finds its locale path and then runs it.
	 *
	 * @param nodeToRun - the node which we want to run from the synchronized files list
	 */
	private void runLocalFile(INode nodeToRun) {
		try {
			Map<String, String> relativePaths = owner.getParent().synchronizeSharePartially(owner.getSelectedShare(), nodeToRun.getUuid());
			log.info("Running local file '{}'", nodeToRun.getName());
			// Nothing runs unless the partial sync returned a path for this node.
			if (relativePaths != null && relativePaths.containsKey(nodeToRun.getUuid())) {
				String sharePath = owner.getParent().getWorkspaceResolver().resolveWorkspacePath(owner.getSelectedShare(), false);
				// The relative path is appended directly, with no separator added.
				sharePath += relativePaths.get(nodeToRun.getUuid());
				CrossplatformUtil.runFile(sharePath);
			}
		} catch (NoShareWorkspaceDefinedException | IOException e) {
			// Checked failures are rethrown unchecked on the calling thread.
			throw new IllegalStateException("Failed to run the local file.", e);
		}
	}

	/**
	 * Selects and shows a node in the tree or table according to the provided <code>node</code> instance.
	 *
	 * @param node the node to select and highlight in tree or table UI
	 */
	public void selectNode(INode node) {
		owner.selectTargetNode(node);
	}

	/**
	 * Selects a node in the tree with expanding the tree to the selected node.
	 *
	 * @param valueToSelect the node to select
	 */
	public void selectTreeNode(INode valueToSelect) {
		JTree tree = owner.getTree();
		// The path runs from the tree's root down to the node. A null node leaves the tree
		// selection unchanged.
		TreePath treePath = ((ShareTreeDataModel) tree.getModel()).getPathToNode(valueToSelect);
		if (treePath != null) {
			tree.setSelectionPath(treePath);
		}
	}

	/**
	 * Sends a node through the delivery service to a number of recipients.
	 * 
	 * @param mode the mode in which this method is called, either from tree or from table context popup menu.
	 */
	public void sendAsDelivery(PopupMenuMode mode) {
		List<INode> toSend = getSelectedNodes(mode);
		owner.getParent().deliverNodes(toSend);
	}

	/**
	 * Shows the properties of the provided {@link INode}.
	 * <p>
	 * For a share (node without parent) the owner is shown, otherwise the upload ticket and the download tickets of the node.
	 * 
	 * @param node the {@link INode} to display the properties for.
	 */
	public void showProperties(INode node) {
		if (node != null) {

			String nodeName = node.getName();
			String uuid = node.getUuid();
			// A node without a parent UUID is treated as a share and cast to IShare.
			if (node.getParentUuid() == null) {
				// Is share
				String user = ((IShare) node).getOwner().getShareMember().getName();
				PropertiesDialog.showProperties(owner.getParent(), nodeName, uuid, null, null, user);
			} else {
				//in case of FileNode we receive both is uploaded (status of uploadTicket) and downloadProgress
				IUploadTicket uploadTicket = owner.getClient().getServiceInstance(IUploadService.class).findUploadTicketByFileNodeUuid(uuid);
				List downloadTickets = owner.getClient().getServiceInstance(IDownloadService.class).findDownloadTicketsByFileNode(uuid);
				PropertiesDialog.showProperties(owner.getParent(), nodeName, uploadTicket, downloadTickets, uuid);
			}

		}
	}

	/**
	 * Opens a modal dialog to display properties of the currently selected <code>INode</code>.
	 * <p>
	 * Nothing is shown unless exactly one {@link INode} is selected.
	 * 
	 * @param mode the mode in which this method is called, either from tree or from table context popup menu.
	 */
	public void showProperties(PopupMenuMode mode) {
		List<INode> selectedNode = getSelectedNodes(mode);
		if (selectedNode != null && selectedNode.size() == 1) {
			showProperties(selectedNode.get(0));
		}
	}

	/**
	 * Starts editing or renaming of the selected {@link INode} of a {@link JTable} or {@link JTree}.
	 * 
	 * @param mode defines wether the popup menu is either on the table or the tree.
	 */
	public void startSelectedNodeEditing(PopupMenuMode mode) {
		switch (mode) {
		case TABLE_MENU:
			startTableSelectedNodeEditing();
			break;
		case TREE_MENU:
			startTreeSelectedNodeEditing();
			break;
		default:
			break;
		}
	}

	/**
	 * Prepares the cell editor of the {@link JTable} in the encapsulated {@link #owner}.
	 * <p>
	 * Then sets the focus on a specific row with index <code>row</code> to start
	 * editing.
	 * <p>
	 * The {@link JTextComponent} is selected for instant editing.
	 * <p>
	 * To avoid user editing after, the prepared editor for row is disabled immediate after preparing.
	 * 
	 * @param row on this row the editing will be started
	 */
	private void startTableEditingAtRow(int row) {
		((ShareFolderModel) owner.getTable().getModel()).setEditingAllowed(true);
		// Column 1 is the name column, the same one the row filter reads. Editing is allowed only
		// for the duration of this call; afterwards the flag is off again while the editor opened
		// here stays open.
		owner.getTable().editCellAt(row, 1);
		Component component = owner.getTable().getEditorComponent();
		component.requestFocus();
		if (component instanceof JTextComponent) {
			// selectAll is deferred so it runs after the focus request, leaving the whole name
			// selected for typing over.
			SwingUtilities.invokeLater(((JTextComponent) component)::selectAll);
		} else {
			log.warn("Can not focus editor component of type in row {}", row);
		}
		((ShareFolderModel) owner.getTable().getModel()).setEditingAllowed(false);
	}

	/**
	 * Starts editing of the selected {@link INode} using the table UI elements.
	 */
	public void startTableSelectedNodeEditing() {
		// editing of a selected node is allowed only if the current selected share is writeable
		IShare share = owner.getSelectedShare();
		if(share != null && permissionHelper.isShareWriteable(share)) {
			// getSelectedRow gives a view row, which is what editCellAt expects.
			int selected = owner.getTable().getSelectedRow();
			// Check if there is an element selected
			if (selected >= 0) {
				startTableEditingAtRow(selected);
			}
		}
	}

	/**
	 * Starts editing of the selected {@link INode} using the tree UI elements.
	 */
	public void startTreeSelectedNodeEditing() {
		TreePath selectedPath = owner.getTree().getSelectionPath();
		owner.getTree().startEditingAtPath(selectedPath);
	}

	/**
	 * Stops editing of the {@link JTree} instance.
	 */
	public void stopTreeEditing() {
		owner.getTree().stopEditing();
	}

	/**
	 * Synchronizes the up- and/or download of a share.
	 * @param mode the mode in which is this method called, either from table or tree context popup menu.
	 */
	public void syncSelectedShare(PopupMenuMode mode) {
		List<INode> selectedNodes = getSelectedNodes(mode);
		// CollectionUtils.size counts a null list as 0.
		if (CollectionUtils.size(selectedNodes) == 1) {
			INode singleNodeSelected = selectedNodes.get(0);
			if (singleNodeSelected instanceof IShare) {
				owner.synchronizeShare((IShare) singleNodeSelected);
			}
		}
	}

	/**
	 * Reloads the model of the encapsulated {@link JTable}.
	 */
	private void updateTableUI() {
		SwingUtilities.invokeLater(() -> ((ShareFolderModel) owner.getTable().getModel()).reloadTable());
	}

	/**
	 * Creates a filter for table row, depending on the filter model text.
	 * <p>
	 * Rows whose name contains the provided <code>filterModel</code> (case insensitive) are included in the table to be displayed.
	 * 
	 * @param filterModel the row filter pattern.
	 */
	public void filterTableModel(String filterModel) {
		RowSorter<?> sorter = owner.getTable().getRowSorter();
		if (sorter instanceof TableRowSorter) {
			// Case-insensitive substring match on column 1. For example "rep" keeps "Report.pdf",
			// and an empty filter keeps every row. filterModel must not be null, and only a
			// TableRowSorter receives the filter.
			String value = filterModel.toLowerCase();
			RowFilter<ShareTableModel, Integer> rowFilter = new RowFilter<ShareTableModel, Integer>() {

				@Override
				public boolean include(Entry<? extends ShareTableModel, ? extends Integer> entry) {
					String name = entry.getStringValue(1).toLowerCase();
					return name.contains(value);
				}
			};
			((TableRowSorter) sorter).setRowFilter(rowFilter);
		}
	}

	/**
	 * Updates the UI of the encapsulated {@link JTree}.
	 */
	private void updateTreeUI() {
		SwingUtilities.invokeLater(() -> owner.getTree().updateUI());
	}

	/**
	 * Updates all registered views to always select and show the provided <code>node</code> instance. In case of an {@link IFolder}, its
	 * children will be displayed in the table.
	 * 
	 * @param node the node to select and show in every UI field
	 * @param forceReload passed on to {@link #reloadShareTableFromService(boolean)}.
	 */
	public synchronized void updateViews(INode node, boolean forceReload) {
		INode targetNode = node;
		if (targetNode == null)
			targetNode = (INode) owner.getTree().getModel().getRoot();

		// The table's current node is resolved before the structure change so that it can be
		// reselected afterwards.
		TreePath selectedTreePath = owner.getService().getTreePathToNode(getCurrentNodeInTable());
		reloadShareTreeStructureChanged(owner.getService().getTreePathToNode(targetNode));

		INode selectedNode;
		if (selectedTreePath != null) {
			selectedNode = (INode) selectedTreePath.getLastPathComponent();
		} else {
			selectedNode = (INode) owner.getTree().getModel().getRoot();
		}
		TreePath treePathToSelection = ((ShareTreeDataModel) owner.getTree().getModel()).getPathToNode(selectedNode);
		if (treePathToSelection == null) {
			// folder may be deleted or renamed, try to use target node
			treePathToSelection = ((ShareTreeDataModel) owner.getTree().getModel()).getPathToNode(targetNode);
		}
		// If neither path is found, the tree selection is left as it was.
		if (treePathToSelection != null) {
			owner.getTree().setSelectionPath(treePathToSelection);
		}

		reloadShareTableFromService(forceReload);
	}

	/**
	 * Opens a file chooser to select the files that are being uploaded.
	 * @return a list of selected files or <code>null</code> if none was chosen.
	 */
	private List<File> uploadFileChooser() {
		List<File> filesForUpload = null;

		File[] files = CrossplatformUtil.getFilesForUpload(owner.getParent());

		if (ArrayUtils.isNotEmpty(files)) {
			filesForUpload = new ArrayList<>(files.length);
			Collections.addAll(filesForUpload, files);
		}
		return filesForUpload;
	}

	/**
	 * Opens a file chooser, provided with a parent component and the mode in which the context menu is opened to select the files that are being
	 * uploaded. The selected file nodes are added to the right parent.
	 * 
	 * @param mode the mode in which the context menu is opened.
	 */
	public void uploadFiles(PopupMenuMode mode) {
		// Get upload target
		INode uploadTarget = getUploadTarget(mode);

		if (uploadTarget != null) {
			// Check if we are allowed to upload here
			int maxSizeDataroom = owner.getClient().getMaxSizeDataroom();
			// Get the current children
			int inShare = owner.getService().findChildren(uploadTarget).size();
			// The limit counts the direct children of the target. With a limit of 500 and 500
			// children, the chooser is not opened at all.
			if (inShare >= maxSizeDataroom) {
				String uploadMessage = String.format(Messages.MSG_UPLOAD_DENIED_LIMIT_REACHED, maxSizeDataroom);
				log.warn("Maximum dataroom size exceeded: {}", uploadMessage);
				DialogFactory.createModalMessageTypeDialog(Messages.LBL_UPLOAD_DENIED_LIMIT_REACHED, uploadMessage, MessageDialogType.ERROR);
			} else {				
				// Open file chooser
				List<File> filesToUpload = uploadFileChooser();
				// Upload the files
				uploadFiles(uploadTarget, filesToUpload);
			}
		}
	}

	/**
	 * Uploads a list of files into the provided target.
	 * 
	 * @param uploadTarget location when the files will be uploaded.
	 * @param toUpload list of files to be uploaded.
	 */
	public void uploadFiles(INode uploadTarget, List<File> toUpload) {
		List<File> filteredFilesToUpload = filterNonExistingFiles(toUpload);
		// A null list, or one whose files are all missing, leads to no upload.
		if (filteredFilesToUpload != null) {
			
			int maxSizeDataroom = owner.getClient().getMaxSizeDataroom();
			
			TransferManager.startFileUploading(owner.getParent(), filteredFilesToUpload, uploadTarget, new ShareUploadAction.IUploadCallback() {

				private final StopWatch sw = new StopWatch();

				private boolean containsFolder(List<INode> nodes) {
					return nodes.stream().anyMatch(node -> IFolder.class.isAssignableFrom(node.getClass()));
				}

				@Override
				public void onUploadFinished(Collection<File> files) {
					// Update display

					owner.getService().removeChildrenFromCache(uploadTarget);

					List<INode> nodes = owner.getService().findChildren(uploadTarget);
					// Only new folders need the tree rebuilt; files alone just reload the table.
					if (containsFolder(nodes)) {
						TreePath treePathToSelection = owner.getService().getTreePathToNode(uploadTarget);
						reloadShareTreeStructureChanged(treePathToSelection);
					} else {
						reloadShareTable();
					}
					// Without a prior onUploadStart, no duration is logged.
					if (sw.isStarted()) {
						sw.stop();
						long time = sw.getTime();
						log.info("Upload finished in {} milliseconds. #{} items now in path", time, CollectionUtils.size(nodes));
					} else {
						log.info("Upload finished. No time was measured. #{} items now in path", CollectionUtils.size(nodes));
					}
				}

				@Override
				public void onUploadStart(Collection<File> uploadFiles) {
					// StopWatch.start throws if the watch is already running, so this callback
					// expects one start per upload call.
					sw.start();
					log.info("Upload for #{} files started.", uploadFiles.size());
				}
			}, maxSizeDataroom);
		}
	}

}
