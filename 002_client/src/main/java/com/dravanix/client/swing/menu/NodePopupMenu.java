/*
 * Builds right-click context menus for a tree or table of share nodes and passes the chosen entry
 * to a UIActionHandler. The constructor creates one set of menu items. Each item gets an action
 * command and is wired to a single shared listener. buildPopupMenu then picks a layout by
 * selection size and node type and places those same item objects into a fresh JPopupMenu. A Swing
 * component can sit in only one container, so building a new menu takes the items out of the
 * previous one. Enabled states come from PermissionHelper, ShareContainer state and local sync
 * status, and many are applied later through SwingUtilities.invokeLater.
 */
package com.dravanix.client.swing.menu;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.cache.ServiceWrapper;
import com.dravanix.client.swing.dnd.TransferHelper;
import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.share.ShareContainer;
import com.dravanix.client.swing.util.PermissionHelper;
import com.dravanix.client.sync.exception.NoShareWorkspaceDefinedException;
import com.dravanix.client.sync.status.ISyncStatusManager;
import com.dravanix.client.sync.status.SyncDataEntry;
import com.dravanix.client.sync.workspace.IShareWorkspaceResolver;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import lombok.extern.log4j.Log4j2;

/**
 * The Lombok annotation supplies the static log field that the action listener and
 * isFolderSynchronized write to.
 */
@Log4j2
public class NodePopupMenu extends MouseAdapter {

    /**
     * Action command strings. Each is set on one menu item in initializeMenu and matched by the
     * same constant in the listener's switch, so every constant needs its own distinct value for
     * the listener to tell items apart.
     */
    private static final String DOWNLOAD_SHARE = "downloadShare";

    private static final String DOWNLOAD_FOLDER = "downloadFolder";

    private static final String DOWNLOAD_FILE = "downloadFile";

    private static final String DOWNLOAD_ITEMS = "downloadItems";

    private static final String UPLOAD_FILE = "uploadFile";

    private static final String SEND_AS_DELIVERY = "sendAsDelivery";

    private static final String COPY_NODE = "copyNode";

    private static final String CUT_NODE = "cutNode";

    private static final String COPY_LINK = "copyLink";

    private static final String OPEN_NODE = "openNode";

    private static final String OPEN_FOLDER_IN_SHARE = "openFolderInShare";

    private static final String OPEN_FOLDER_LOCALLY = "openFolderLocally";

    private static final String PASTE_NODE = "pasteNode";

    private static final String RENAME_NODE = "renameNode";

    private static final String DELETE_NODE = "deleteNode";

    private static final String CREATE_FOLDER = "createFolder";

    private static final String PROPERTIES = "properties";

    private static final String SYNC_SHARE = "syncShare";

    private static final String EDIT_MEMBERS = "editMembers";

    private static final String LEAVE_DATAROOM = "leaveDataroom";

    /**
     * Fixed at construction and passed to every action handler call made by the listener. The mode
     * argument of buildPopupMenu changes only the folder menu layout, not the view the actions
     * target.
     */
    private final PopupMenuMode menuMode;

    private final UIActionHandler actionHandler;

    /**
     * Supplies the selected share, the service, the client, the parent window state and the upload
     * and redistribution flags that drive item enablement.
     */
    private final ShareContainer shareContainer;

    /**
     * Built from the container's client in the constructor and used for every write, rename,
     * delete, invite and leave check.
     */
    private final PermissionHelper permissionHelper;

    /**
     * Menu items are created once by initializeMenu and reused by every menu this object builds.
     * Their enabled state is whatever the most recent builder or queued task set.
     */
    private JMenuItem downloadShareItem;

    private JMenuItem downloadFolderItem;

    private JMenuItem downloadFileItem;

    private JMenuItem downloadItemsItem;

    private JMenuItem copyItem;

    private JMenuItem pasteItem;

    private JMenuItem cutItem;

    private JMenuItem copyLinkItem;

    private JMenuItem openFileItem;

    private JMenuItem openFolderLocallyItem;

    private JMenuItem renameItem;

    private JMenuItem deleteItem;

    private JMenuItem uploadFileItem;

    private JMenuItem createFolderItem;

    private JMenuItem propertiesItem;

    private JMenuItem sendAsDeliveryItem;

    private JMenuItem openFolderInShareItem;

    private JMenuItem syncShareItem;

    private JMenuItem editMembersItem;

    private JMenuItem leaveDataroom;

    /**
     * initializeMenu runs last, after every field it relies on is assigned, so the items exist
     * before any buildPopupMenu call.
     */
    public NodePopupMenu(final ShareContainer shareContainer, final UIActionHandler actionHandler, final PopupMenuMode menuMode) {
        this.shareContainer = shareContainer;
        this.actionHandler = actionHandler;
        this.menuMode = menuMode;
        this.permissionHelper = new PermissionHelper(shareContainer.getClient());

        initializeMenu();
    }

    /**
     * A null or empty list returns an empty menu. Two or more nodes go to the multi-selection
     * layout even when they are all one type, and a single node goes to the per-type layout. For
     * example, [file] gives the file menu and [file, file] the multi-selection menu.
     */
    public JPopupMenu buildPopupMenu(final List<INode> nodes, final PopupMenuMode mode) {
        JPopupMenu menu = new JPopupMenu();
        if ((nodes != null) && (!nodes.isEmpty())) {
            // Deriving bold from a font that is already bold keeps it bold, so repeated calls
            // leave the look unchanged.
            openFileItem.setFont(openFileItem.getFont().deriveFont(Font.BOLD));
            openFolderInShareItem.setFont(openFileItem.getFont().deriveFont(Font.BOLD));
            if (nodes.size() > 1) {
                menu = createMenuForMultipleSelection(nodes);
            } else {
                menu = createMenuForSingleNode(nodes.get(0), mode);
            }
        }

        return menu;
    }

    /**
     * Ready means getState() equals 3. Open, download and copy link need only readiness, while
     * copy, cut and rename also need a writable selected share. Paste is always disabled here.
     */
    private JPopupMenu createMenuForFileNode(final IFileNode node) {
        JPopupMenu menu = new JPopupMenu();
        IShare selectedShare = shareContainer.getSelectedShare();
        // Open-locally is enabled from the sync state of this parent folder, not of the file
        // itself.
        IFolder parent = shareContainer.getService().getParent(node);
        boolean shareWriteable = permissionHelper.isShareWriteable(selectedShare);
        boolean ready = (node.getState() == 3);
        boolean writableAndReady = shareWriteable && ready;

        openFileItem.setEnabled(ready);
        downloadFileItem.setEnabled(ready);
        boolean folderSynchronized = isFolderSynchronized(parent);
        openFolderLocallyItem.setEnabled(folderSynchronized);
        boolean securityLevelSufficientForDeliveryCreation = shareContainer.getParent().isSecurityLevelSufficientForDeliveryCreation();
        // The task runs on the event dispatch thread after the current task finishes, so these
        // flags land after this method returns. The captured booleans are computed now, but the
        // delete permission check runs only when the task executes.
        SwingUtilities.invokeLater(() -> {
            sendAsDeliveryItem.setEnabled(ready && securityLevelSufficientForDeliveryCreation);
            copyItem.setEnabled(writableAndReady);
            cutItem.setEnabled(writableAndReady);
            pasteItem.setEnabled(false);
            // Delete depends only on the per-node permission, not on readiness or share
            // writability.
            deleteItem.setEnabled(permissionHelper.canDeleteFileNode(node));
            renameItem.setEnabled(writableAndReady);
            copyLinkItem.setEnabled(ready);
            propertiesItem.setEnabled(true);
        });


        menu.add(openFileItem);
        menu.add(downloadFileItem);
        menu.add(openFolderLocallyItem);
        menu.addSeparator();
        menu.add(sendAsDeliveryItem);
        menu.add(copyLinkItem);
        menu.addSeparator();
        menu.add(copyItem);
        menu.add(cutItem);
        menu.add(pasteItem);
        menu.add(deleteItem);
        menu.add(renameItem);
        menu.addSeparator();
        menu.add(propertiesItem);
        return menu;
    }

    /**
     * writable already excludes a pending redistribution, and busy adds an upload in progress.
     * Download, copy, cut, delete, rename and delivery are blocked while busy, whereas
     * create-folder, upload and paste need only writable.
     */
    private JPopupMenu createMenuForFolder(final IFolder folder, final PopupMenuMode mode) {
        JPopupMenu menu = new JPopupMenu();
        IShare selectedShare = shareContainer.getSelectedShare();
        boolean writable = permissionHelper.isShareWriteable(selectedShare) && (! shareContainer.isRedistributionPending());
        boolean redistributionPending = shareContainer.isRedistributionPending();
        boolean busy = shareContainer.getOwner().isUploadInProgress() || redistributionPending;
        boolean folderSynchronized = isFolderSynchronized(folder);
        SwingUtilities.invokeLater(() -> {
            downloadFolderItem.setEnabled(! busy);
            uploadFileItem.setEnabled(writable  && (! redistributionPending));
            copyItem.setEnabled(writable && (! busy));
            // The clipboard is read when this task runs. Paste is allowed only when writable and
            // the clipboard holds either files or nodes of the selected share.
            boolean pasteAllowed = writable && (TransferHelper.clipboardContainsFiles() || TransferHelper.clipboardContainsNodesOfShare(shareContainer.getService(), selectedShare));
            boolean securityLevelSufficientForDeliveryCreation = shareContainer.getParent().isSecurityLevelSufficientForDeliveryCreation();
            sendAsDeliveryItem.setEnabled(securityLevelSufficientForDeliveryCreation && (! busy));
            pasteItem.setEnabled(pasteAllowed);
            cutItem.setEnabled(writable && (! busy));
            deleteItem.setEnabled(writable && (! busy));
            renameItem.setEnabled(writable && (! busy));
            createFolderItem.setEnabled(writable);
            propertiesItem.setEnabled(true);
            openFolderLocallyItem.setEnabled(folderSynchronized);
            // Copy link depends on the selected share being a server object, not on the folder
            // itself.
            copyLinkItem.setEnabled(ServiceWrapper.isServerDTO(selectedShare));
            openFolderInShareItem.setEnabled(true);
        });

        menu.add(openFolderInShareItem);
        menu.add(downloadFolderItem);
        menu.add(openFolderLocallyItem);
        menu.addSeparator();
        menu.add(sendAsDeliveryItem);
        menu.add(copyLinkItem);
        menu.addSeparator();
        menu.add(copyItem);
        menu.add(cutItem);
        menu.add(pasteItem);
        menu.add(deleteItem);
        menu.add(renameItem);
        menu.addSeparator();
        // Create folder appears only in the tree menu, and the table menu shows upload without it.
        if (mode.equals(PopupMenuMode.TREE_MENU)) {
            menu.add(createFolderItem);
        }
        menu.add(uploadFileItem);
        menu.addSeparator();
        menu.add(propertiesItem);
        return menu;
    }

    /**
     * Scans every node once to set four flags, then builds a menu whose single-item entries (open,
     * rename, properties, link, open-locally, sync, members, create-folder, upload) are all
     * disabled. Only download, delivery, copy, cut and delete depend on the selection.
     */
    private JPopupMenu createMenuForMultipleSelection(final List<INode> nodes) {
        JPopupMenu menu = new JPopupMenu();
        boolean hasFileNotReady = false;
        boolean allFolders = true;
        boolean allShares = true;
        boolean hasShare = false;
        for (INode node : nodes) {
            // Every node is looked at. A file node whose state is not 3 is neither a folder nor a
            // share, so it clears allFolders and allShares.
            if ((node instanceof IFileNode fn) && (fn.getState() != 3)) {
                hasFileNotReady = true;
                allFolders = false;
                allShares = false;
            } else {
                // A share also counts as a folder, because IShare is passed wherever IFolder is
                // expected, so a selection of only shares keeps allFolders true.
                if (! (node instanceof IFolder)) {
                    allFolders = false;
                }
                if (node instanceof IShare) {
                    hasShare = true;
                } else {
                    allShares = false;
                }
            }
        }

        openFileItem.setEnabled(false);
        // With [folder, ready file], hasFileNotReady and hasShare both stay false, so download is
        // enabled. With [share, folder], hasShare is set and download is disabled.
        downloadItemsItem.setEnabled(! (hasFileNotReady || hasShare));
        boolean securityLevelSufficientForDeliveryCreation = shareContainer.getParent().isSecurityLevelSufficientForDeliveryCreation();
        sendAsDeliveryItem.setEnabled(! hasFileNotReady && securityLevelSufficientForDeliveryCreation && (! hasShare));
        IShare selectedShare = shareContainer.getSelectedShare();
        // A null selected share gives canWrite false without calling the permission helper.
        boolean canWrite = shareContainer.getSelectedShare() != null && permissionHelper.isShareWriteable(selectedShare);
        // The loop reassigned the originals, so the lambda can capture only these final copies.
        final boolean hasFileNotReadyFinal = hasFileNotReady;
        final boolean hasShareFinal = hasShare;

        SwingUtilities.invokeLater(() -> {
            copyItem.setEnabled(canWrite && !hasFileNotReadyFinal && !hasShareFinal);
            cutItem.setEnabled(canWrite && !hasFileNotReadyFinal && !hasShareFinal);
            // Delete ignores file readiness and checks the permission across the whole list when
            // the task runs.
            deleteItem.setEnabled(!hasShareFinal && permissionHelper.canDeleteAllNodes(nodes));
            pasteItem.setEnabled(false);
            renameItem.setEnabled(false);
            propertiesItem.setEnabled(false);
            openFolderLocallyItem.setEnabled(false);
            copyLinkItem.setEnabled(false);
            createFolderItem.setEnabled(false);
            uploadFileItem.setEnabled(false);
            syncShareItem.setEnabled(false);
            editMembersItem.setEnabled(false);
            leaveDataroom.setEnabled(false);
        });


        menu.add(openFileItem);
        menu.add(downloadItemsItem);
        // Two shares set allShares and allFolders, so the sync, members, create-folder and upload
        // entries are shown, but the task above disables all of them.
        if (allShares) {
            menu.add(syncShareItem);
        }
        menu.add(openFolderLocallyItem);
        menu.addSeparator();
        menu.add(sendAsDeliveryItem);
        menu.add(copyLinkItem);
        if (allShares) {
            menu.add(editMembersItem);
        }
        menu.addSeparator();
        menu.add(copyItem);
        menu.add(cutItem);
        menu.add(pasteItem);
        menu.add(deleteItem);
        menu.add(renameItem);
        if (allFolders) {
            menu.addSeparator();
            menu.add(createFolderItem);
            menu.add(uploadFileItem);
        }
        menu.addSeparator();
        menu.add(propertiesItem);
        return menu;
    }

    /**
     * Copy and cut are always disabled for a share. Deletion needs both the general and the
     * share-specific delete permission, and both writable and canInvite exclude a pending
     * redistribution.
     */
    private JPopupMenu createMenuForShare(final IShare share) {
        JPopupMenu menu = new JPopupMenu();
        boolean writable = permissionHelper.isShareWriteable(share) && (! shareContainer.isRedistributionPending());
        boolean canRenameShare = permissionHelper.canRenameShare(share);
        boolean canInvite = permissionHelper.canInviteMembers(share) && shareContainer.getService().shareAllowsInvitingUsers(share) && (! shareContainer.isRedistributionPending());
        boolean canDelete = permissionHelper.canDeleteShare() && permissionHelper.canDeleteShare(share);
        boolean folderSynchronized = isFolderSynchronized(share);
        // Download is set immediately rather than in the later task, and it also needs the share
        // to be a server object that has children.
        downloadShareItem.setEnabled(ServiceWrapper.isServerDTO(share) && (! shareContainer.isRedistributionPending()) && shareContainer.getService().hasChildren(share));
        boolean pasteAllowed = writable && (TransferHelper.clipboardContainsFiles() || TransferHelper.clipboardContainsNodesOfShare(shareContainer.getService(), share));
        SwingUtilities.invokeLater(() -> {
            leaveDataroom.setEnabled(permissionHelper.canLeaveDataroom(share));
            pasteItem.setEnabled(pasteAllowed);
            uploadFileItem.setEnabled(writable);
            createFolderItem.setEnabled(writable);
            deleteItem.setEnabled(canDelete);
            renameItem.setEnabled(writable && canRenameShare);
            propertiesItem.setEnabled(ServiceWrapper.isServerDTO(share));
            openFolderLocallyItem.setEnabled(folderSynchronized);
            copyLinkItem.setEnabled(ServiceWrapper.isServerDTO(share));
            copyItem.setEnabled(false);
            cutItem.setEnabled(false);
            openFolderInShareItem.setEnabled(true);
            syncShareItem.setEnabled(ServiceWrapper.isServerDTO(share) && (! shareContainer.isRedistributionPending()));
            editMembersItem.setEnabled(canInvite);
        });

        menu.add(openFolderInShareItem);
        menu.add(downloadShareItem);
        menu.add(syncShareItem);
        menu.add(openFolderLocallyItem);
        menu.addSeparator();
        menu.add(copyLinkItem);
        menu.add(editMembersItem);
        menu.add(leaveDataroom);
        menu.addSeparator();
        menu.add(copyItem);
        menu.add(cutItem);
        menu.add(pasteItem);
        menu.add(deleteItem);
        menu.add(renameItem);
        menu.addSeparator();
        menu.add(createFolderItem);
        menu.add(uploadFileItem);
        menu.addSeparator();
        menu.add(propertiesItem);
        return menu;
    }


    /**
     * IShare is tested before IFolder because a share is also a folder and would otherwise get the
     * folder layout. A node of none of these types gets an empty menu.
     */
    private JPopupMenu createMenuForSingleNode(final INode node, final PopupMenuMode mode) {
        JPopupMenu menu = new JPopupMenu();

        if (node instanceof IFileNode inode) {
            menu = createMenuForFileNode(inode);
        } else if (node instanceof IShare inode) {
            menu = createMenuForShare(inode);
        } else if (node instanceof IFolder inode) {
            menu = createMenuForFolder(inode, mode);
        }
        return menu;
    }

    /**
     * One listener serves every item and dispatches on the action command. Each handler call
     * receives the mode fixed at construction, and each call is logged.
     */
    private void initializeMenu() {
        ActionListener listener = event -> {
            String actionCommand = event.getActionCommand();
            log.info("Performing action: '{}'", actionCommand);
            switch (actionCommand) {
                // Downloads

                case DOWNLOAD_SHARE -> actionHandler.downloadShare();
                // Folder, file and multi-item downloads share one handler that works on the
                // current selection.
                case DOWNLOAD_FOLDER, DOWNLOAD_FILE, DOWNLOAD_ITEMS ->
                        actionHandler.downloadSelectedNodes(menuMode);

                // Creation
                case UPLOAD_FILE -> actionHandler.uploadFiles(menuMode);

                // Copy&Paste&Cut
                case COPY_NODE -> actionHandler.putSelectedItemsToClipboard(menuMode, false);
                case CUT_NODE -> actionHandler.putSelectedItemsToClipboard(menuMode, true);
                case PASTE_NODE -> {
                    actionHandler.pasteDataFromClipboard(menuMode);
                }
                // Open
                case OPEN_NODE -> actionHandler.downloadAndRunSelectedFiles(menuMode);
                case OPEN_FOLDER_LOCALLY -> actionHandler.openSelectedFolderLocally(menuMode);

                // Rename&Delete
                case RENAME_NODE -> {
                    // Inline editing starts only when canRenameAllNodes holds for the current
                    // selection.
                    if (permissionHelper.canRenameAllNodes(actionHandler.getSelectedNodes(menuMode))) {
                        actionHandler.getSelectedNodes(menuMode);
                        actionHandler.startSelectedNodeEditing(menuMode);
                    }
                }

                // Delete rechecks the permission against the current selection at click time, then
                // ends any tree edit before removing the elements.
                case DELETE_NODE -> {
                    if (permissionHelper.canDeleteAllNodes(actionHandler.getSelectedNodes(menuMode))) {
                        actionHandler.stopTreeEditing();
                        actionHandler.removeSelectedElements(menuMode);
                    }
                }
                case CREATE_FOLDER -> actionHandler.createFolder(menuMode);

                // Properties
                case PROPERTIES -> actionHandler.showProperties(menuMode);

                case SEND_AS_DELIVERY -> actionHandler.sendAsDelivery(menuMode);
                case COPY_LINK -> actionHandler.copyLinkToNode(menuMode);

                default -> log.warn("No action on unknown action: " + actionCommand);
                case OPEN_FOLDER_IN_SHARE -> actionHandler.openSelectedFolderInShare(menuMode);
                case SYNC_SHARE -> actionHandler.syncSelectedShare(menuMode);
                case EDIT_MEMBERS -> actionHandler.editMembersOfSelectedShare(menuMode);
                case LEAVE_DATAROOM -> actionHandler.removeLoggedInUserFromSelectedShare(menuMode);
            }
        };
        // All four download items share one label. Only their action commands differ, and three of
        // them reach the same handler.
        downloadShareItem = new JMenuItem();
        downloadShareItem.setText(Messages.LBL_MENU_DOWNLOAD_ITEMS);
        downloadShareItem.setActionCommand(DOWNLOAD_SHARE);
        downloadShareItem.addActionListener(listener);
        downloadFolderItem = new JMenuItem();
        downloadFolderItem.setText(Messages.LBL_MENU_DOWNLOAD_ITEMS);
        downloadFolderItem.setActionCommand(DOWNLOAD_FOLDER);
        downloadFolderItem.addActionListener(listener);
        downloadFileItem = new JMenuItem();
        downloadFileItem.setText(Messages.LBL_MENU_DOWNLOAD_ITEMS);
        downloadFileItem.setActionCommand(DOWNLOAD_FILE);
        downloadFileItem.addActionListener(listener);
        downloadItemsItem = new JMenuItem();
        downloadItemsItem.setText(Messages.LBL_MENU_DOWNLOAD_ITEMS);
        downloadItemsItem.setActionCommand(DOWNLOAD_ITEMS);
        downloadItemsItem.addActionListener(listener);
        copyItem = new JMenuItem();
        copyItem.setText(Messages.LBL_MENU_COPY_NODE);
        copyItem.setActionCommand(COPY_NODE);
        copyItem.addActionListener(listener);
        // Copy gets Ctrl+C. Cut, paste, rename and delete get Ctrl+X, Ctrl+V, F2 and Delete below,
        // and the other items have no accelerator.
        copyItem.setAccelerator(KeyStroke.getKeyStroke('C', InputEvent.CTRL_DOWN_MASK));
        cutItem = new JMenuItem();
        cutItem.setText(Messages.LBL_MENU_CUT_NODE);
        cutItem.setActionCommand(CUT_NODE);
        cutItem.addActionListener(listener);
        cutItem.setAccelerator(KeyStroke.getKeyStroke('X', InputEvent.CTRL_DOWN_MASK));
        pasteItem = new JMenuItem();
        pasteItem.setText(Messages.LBL_MENU_PASTE_NODE);
        pasteItem.setActionCommand(PASTE_NODE);
        pasteItem.addActionListener(listener);
        pasteItem.setAccelerator(KeyStroke.getKeyStroke('V', InputEvent.CTRL_DOWN_MASK));
        copyLinkItem = new JMenuItem();
        copyLinkItem.setText(Messages.LBL_MENU_COPY_LINK);
        copyLinkItem.setActionCommand(COPY_LINK);
        copyLinkItem.addActionListener(listener);
        openFileItem = new JMenuItem();
        openFileItem.setText(Messages.LBL_MENU_OPEN_NODE);
        openFileItem.setActionCommand(OPEN_NODE);
        openFileItem.addActionListener(listener);
        openFolderLocallyItem = new JMenuItem();
        openFolderLocallyItem.setText(Messages.LBL_MENU_OPEN_FOLDER_LOCALLY);
        openFolderLocallyItem.setActionCommand(OPEN_FOLDER_LOCALLY);
        openFolderLocallyItem.addActionListener(listener);
        renameItem = new JMenuItem();
        renameItem.setText(Messages.LBL_MENU_RENAME_NODE);
        renameItem.setActionCommand(RENAME_NODE);
        renameItem.addActionListener(listener);
        renameItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
        deleteItem = new JMenuItem();
        deleteItem.setText(Messages.LBL_MENU_DELETE_NODE);
        deleteItem.setActionCommand(DELETE_NODE);
        deleteItem.addActionListener(listener);
        deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        uploadFileItem = new JMenuItem();
        uploadFileItem.setText(Messages.LBL_MENU_UPLOAD_FILE);
        uploadFileItem.setActionCommand(UPLOAD_FILE);
        uploadFileItem.addActionListener(listener);
        sendAsDeliveryItem = new JMenuItem();
        sendAsDeliveryItem.setText(Messages.LBL_MENU_SEND_AS_DELIVERY);
        sendAsDeliveryItem.setActionCommand(SEND_AS_DELIVERY);
        sendAsDeliveryItem.addActionListener(listener);
        createFolderItem = new JMenuItem();
        createFolderItem.setText(Messages.LBL_MENU_CREATE_FOLDER);
        createFolderItem.setActionCommand(CREATE_FOLDER);
        createFolderItem.addActionListener(listener);
        propertiesItem = new JMenuItem();
        propertiesItem.setText(Messages.LBL_MENU_PROPERTIES);
        propertiesItem.setActionCommand(PROPERTIES);
        propertiesItem.addActionListener(listener);
        openFolderInShareItem = new JMenuItem();
        openFolderInShareItem.setText(Messages.LBL_MENU_OPEN_FOLDER);
        openFolderInShareItem.setActionCommand(OPEN_FOLDER_IN_SHARE);
        openFolderInShareItem.addActionListener(listener);
        syncShareItem = new JMenuItem();
        syncShareItem.setText(Messages.LBL_MENU_SYNC_SHARE);
        syncShareItem.setActionCommand(SYNC_SHARE);
        syncShareItem.addActionListener(listener);
        editMembersItem = new JMenuItem();
        editMembersItem.setText(Messages.LBL_MENU_EDIT_MEMBERS);
        editMembersItem.setActionCommand(EDIT_MEMBERS);
        editMembersItem.addActionListener(listener);
        leaveDataroom = new JMenuItem();
        leaveDataroom.setText(Messages.LBL_MENU_LEAVE_DATAROOM);
        leaveDataroom.setActionCommand(LEAVE_DATAROOM);
        leaveDataroom.addActionListener(listener);
    }

    /**
     * Returns true only when the node is a server object, the selected share is non-null and under
     * synchronization, and a local path resolved for the node exists on disk. For example, a
     * server folder in a synchronized share with no sync entry yields a null path and false.
     */
    private boolean isFolderSynchronized(final IFolder folder) {
        if (! ServiceWrapper.isServerDTO(folder)) {
            return false;
        }
        ISyncStatusManager syncStatusManager = shareContainer.getParent().getSyncStatusManager();
        IShareWorkspaceResolver workspaceResolver = shareContainer.getParent().getWorkspaceResolver();
        IShare selectedShare = shareContainer.getSelectedShare();
        boolean underSynchronization = false;
        // A null selected share leaves underSynchronization false, which returns before the else
        // branch dereferences the selected share again.
        if (selectedShare != null) {
            underSynchronization = workspaceResolver.isShareUnderSynchronization(shareContainer.getSelectedShare().getUuid());
        }

        if (! underSynchronization) {
            return false;
        } else {
            try {
                String workspacePath = null;
                // The share root resolves its workspace path directly. Any other folder needs its
                // sync status entry to find an absolute path.
                if (shareContainer.getSelectedShare().getUuid().equals(folder.getUuid())) {
                    workspacePath = shareContainer.getParent().getWorkspaceResolver().resolveWorkspacePath(shareContainer.getSelectedShare());
                } else {
                    SyncDataEntry entry = syncStatusManager.findSyncStatus(shareContainer.getSelectedShare().getUuid(), folder.getUuid());
                    if (entry != null) {
                        workspacePath = workspaceResolver.findAbsolutePath(shareContainer.getSelectedShare(), entry);
                    }
                }

                if (workspacePath == null) {
                    return false;
                } else {
                    // A resolved path counts only if it exists on the local file system.
                    return new File(workspacePath).exists();
                }
            } catch (NoShareWorkspaceDefinedException e) {
                log.warn("No share workspace found.", e);
                return false;
            }
        }
    }
}
