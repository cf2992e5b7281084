package com.dravanix.client.sync.ui;

import com.dravanix.client.Messages;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.ui.IconProvider;
import com.dravanix.client.sync.dialogs.confirm.status.OverlayIcon;
import com.dravanix.client.sync.dialogs.confirm.status.SyncDialogIcons;
import com.dravanix.client.sync.exception.NoShareWorkspaceDefinedException;
import com.dravanix.client.sync.filesystem.FileFinder;
import com.dravanix.client.sync.filesystem.IFileFinder;
import com.dravanix.client.sync.filesystem.LocalFile;
import com.dravanix.client.sync.filtering.FilesSyncFilterChain;
import com.dravanix.client.sync.provider.IShareSyncStateCallback;
import com.dravanix.client.sync.status.ISyncStatusManager;
import com.dravanix.client.sync.status.SyncDataEntry;
import com.dravanix.client.sync.workers.SyncComparisonHelper;
import com.dravanix.client.sync.workspace.IShareWorkspaceResolver;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import jiconfont.swing.IconFontSwing;

import lombok.extern.log4j.Log4j2;

/**
 * Decides whether a share or node matches its last synchronization by walking the local workspace
 * tree against the stored sync status entries. It caches each answer through the service wrapper
 * and turns the result into icons and share callback updates.
 */
@Log4j2
public class SynchronizationStatusProvider {

    private static final String FILE_SEPARATOR = File.separator;

    private ISyncStatusManager syncStatusManager;

    private IShareWorkspaceResolver workspaceResolver;

    private IFileFinder fileFinder;

    private FilesSyncFilterChain fileFilters;

    private Map<String, String> shareLocationPath;

    private Map<String, IShareSyncStateCallback> callbackMap;

    private SyncComparisonHelper comparisonHelper;

    private IServiceWrapper service;

    public SynchronizationStatusProvider(ISyncStatusManager syncStatusManager,
                                         IShareWorkspaceResolver workspaceResolver, FilesSyncFilterChain fileFilters, IServiceWrapper service) {
        this.syncStatusManager = syncStatusManager;
        this.workspaceResolver = workspaceResolver;
        this.fileFilters = fileFilters;
        // The file finder is built from the same filter chain that checkNodeSynchronized consults.
        this.fileFinder = new FileFinder(fileFilters);
        this.shareLocationPath = new HashMap<>();
        this.callbackMap = new HashMap<>();
        this.comparisonHelper = new SyncComparisonHelper();
        this.service = service;
    }

    /**
     * Add callback run during updating the status for the specific share
     *
     * @param share    the specific share
     * @param callback the callback to add
     */
    public void addCallback(IShare share, IShareSyncStateCallback callback) {
        // One callback per share UUID; registering again for the same share replaces the earlier
        // callback.
        callbackMap.put(share.getUuid(), callback);
    }

    /**
     * Method adds the icon indicating if the file is not synchronized
     *
     * @param share quick access share
     * @param node quick access node
     * @param icon the original file icon
     * @return the original file icon if the file is synchronized, otherwise original icon overlaid as not synchronized
     */
    public Icon addSynchronizationStatusIcon(IShare share, INode node, Icon icon) {
        boolean isSynchronized;
        try {
            // Passing false keeps icon decoration from ever triggering the share status callback.
            isSynchronized = checkNodeSynchronized(share, node, false);
        } catch (NoShareWorkspaceDefinedException nswde) {
            log.error("Failed to check synchronization status for the node " + node.getName(), nswde);
            // A share without a workspace leaves the icon unchanged rather than marking it
            // unsynchronized.
            return icon;
        }
        if (isSynchronized) {
            return icon;
        }
        return addUnsynchronizedIcon(icon);
    }

    /**
     * Create the icon indicating not synchronized files
     *
     * @param icon the original file icon
     * @return the original file icon overlaid as not synchronized
     */
    private Icon addUnsynchronizedIcon(Icon icon) {
        return IconProvider.getInstance().getOverlayIcon(icon, SyncDialogIcons.OVERLAY_FILE_UNSYNCHRONIZED_ICON_PATH,
            FontAwesomeUtil.ERROR_COLOR);
    }

    /**
     * Check if the specified share entry is synchronized
     *
     * @param share entry's root share
     * @param entry the entry to check
     * @return true if all the nodes inside are synchronized, false otherwise
     * @throws NoShareWorkspaceDefinedException
     */
    private boolean checkEntrySynchronized(IShare share, LocalFile entry)
        throws NoShareWorkspaceDefinedException {
        String absolutePath = entry.getAbsolutePath();
        String relativePath = convertAbsolutePathToRelative(share, absolutePath);

        // A cached answer short-circuits the tree walk. The cache stores "changed locally", which
        // is the inverse of "synchronized"; nothing in this class removes a cached value.
        Boolean wasNodeChangedLocally = service.getHasNodeChangedLocally(absolutePath);
        if (wasNodeChangedLocally != null)
            return !wasNodeChangedLocally.booleanValue();

        // direct/root documents are directly fetched and therefore no sync queue entry is present
        boolean direct = (relativePath.length() <= 1) ? true : false;

        // For the share root, convertAbsolutePathToRelative yields the separator alone (base
        // "/ws/s", path "/ws/s" gives "" and then "/"), so length 1 marks the root. The root has
        // no status lookup and statusForFile stays null.
        SyncDataEntry statusForFile = null;
        if (!direct)
            statusForFile = syncStatusManager.lookupStatusByFile(share.getUuid(), relativePath);

        boolean synchronized1 = checkEntrySynchronizedRecursively(share, entry, statusForFile, direct);

        // The result is stored inverted, matching the read above.
        service.setNodeChangedLocally(absolutePath, !synchronized1);

        return synchronized1;
    }

    /**
     * Checks if the provided entry is synchronized
     *
     * @param share quick access share
     * @param entry file representing the entry in the local directory
     * @param statusForFile status data related to the specified entry, could be null
     * @param direct direct/root documents are directly fetched and therefore no sync queue entry is present
     * @return true if the entry is synchronized
     * @throws NoShareWorkspaceDefinedException
     */
    private boolean checkEntrySynchronizedRecursively(IShare share, LocalFile entry,
                                                      SyncDataEntry statusForFile, boolean direct) throws NoShareWorkspaceDefinedException {
        // Only the first call may pass direct as true; recursion into children always passes
        // false, so every child needs its own status entry.
        if (!direct) {
            if (statusForFile == null) {
                // never been synchronized and not local
                return !entry.isExists();
            }
            else if (comparisonHelper.fileUpdatedAfterSync(entry, statusForFile)) {
                return false;
            }
        }

        // the index contains data for the file, but it does not exist locally
        if (!entry.isExists()) {
            log.debug("The file '{}' exists in the index but does not exist locally.", entry);
            return false;
        }

        // A plain file that has a status, is unchanged since sync and exists locally counts as
        // synchronized. A directory must also match its direct children one by one.
        if (entry.isDirectory()) {
            String convertedPath = convertAbsolutePathToRelative(share, entry.getAbsolutePath());
            // findStatusForFile scans syncEntries linearly, so a directory of n children costs
            // about n squared path comparisons.
            List<LocalFile> listOfFiles = fileFinder.findChildren(entry.getAbsolutePath());
            List<SyncDataEntry> syncEntries = syncStatusManager.lookupStatusOfDirectChildren(share.getUuid(), convertedPath);

            // a directory containing a different number of files than status entries is not synchronized
            if (listOfFiles.size() != syncEntries.size()) {
                return false;
            }

            for (LocalFile file : listOfFiles) {
                SyncDataEntry matchedEntry = findStatusForFile(share, file, syncEntries);
                if (matchedEntry == null) return false;

                // Depth-first; the first unsynchronized descendant ends the whole check.
                if (!checkEntrySynchronizedRecursively(share, file, matchedEntry, false)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks if the specified node is synchronized
     *
     * @param share quick access share
     * @param node quick access node
     * @param updateStatus if set to true the share status callback will be run
     * @return true if all the nodes inside are synchronized, false otherwise
     * @throws NoShareWorkspaceDefinedException
     */
    public boolean checkNodeSynchronized(IShare share, INode node, boolean updateStatus)
        throws NoShareWorkspaceDefinedException {
        if (share == null) throw new IllegalArgumentException("share may not be null");

        // share is not under synchronization
        if (!workspaceResolver.isShareUnderSynchronization(share.getUuid())) {
            if (updateStatus) {
                updateShareSyncStatus(share, true);
            }
            return true;
        }

        // Filtering applies only when the chain has filters. A rejected node reports synchronized
        // without running the status callback.
        if (fileFilters.getFilters() != null) {
            // if node not accepted by filter, do not sync
            if (!fileFilters.acceptByAllFilters(node)) {
                return true;
            }
        }

        LocalFile rootEntry;
        // A node whose UUID equals the share's UUID is the share root and maps to the workspace
        // path itself.
        if (share.getUuid().equals(node.getUuid())) {
            rootEntry = fileFinder.findFile(workspaceResolver.resolveWorkspacePath(share, false));
        } else {
            SyncDataEntry queueEntry = syncStatusManager.findSyncStatus(share.getUuid(), node.getUuid());
            // A node with no sync status entry reports synchronized, and the callback is not run.
            if (queueEntry == null)
                return true;

            String workspacePath = workspaceResolver.resolveWorkspacePath(share, false);
            // The stored relative path is appended directly, so it must begin with a separator to
            // form a valid path.
            rootEntry = fileFinder.findFile(workspacePath + queueEntry.getRelativePath());
        }

        boolean isAllSynchronised = checkEntrySynchronized(share, rootEntry);

        // Only a check of the share root updates the share's UI state; checks of inner nodes never
        // do.
        if (updateStatus && share.getUuid().equals(node.getUuid())) {
            updateShareSyncStatus(share, isAllSynchronised);
        }

        return isAllSynchronised;
    }

    /**
     * Extract the relative path from the absolute by removing the common in respect to the share path.
     *
     * @param share        share
     * @param absolutePath absolute path
     * @return converted path
     * @throws NoShareWorkspaceDefinedException thrown if there is no share location defined
     */
    public String convertAbsolutePathToRelative(IShare share, String absolutePath)
        throws NoShareWorkspaceDefinedException {
        // Precondition: absolutePath starts with the share base path. The prefix is cut by length,
        // not compared. Example: base "/ws/s" and "/ws/s/a/b.txt" give "/a/b.txt". A shorter path
        // throws StringIndexOutOfBoundsException.
        String shareBasePath = shareLocationPath.get(share.getUuid());
        if (shareBasePath == null) {
            shareBasePath = workspaceResolver.resolveWorkspacePath(share, false);
        }
        String convertedPath = absolutePath.substring(shareBasePath.length());
        if (convertedPath.length() == 0)
            convertedPath = FILE_SEPARATOR;
        return convertedPath;
    }

    /**
     * Finds the matching status for the entire file
     *
     * @param share quick access share
     * @param file file representing the entry
     * @param syncFileEntries tmp sync file entries
     * @return single status record related to that file
     * @throws NoShareWorkspaceDefinedException
     */
    private SyncDataEntry findStatusForFile(IShare share, LocalFile file,
                                            List<SyncDataEntry> syncFileEntries) throws NoShareWorkspaceDefinedException {
        log.debug("Looking up status for file {}", file);
        String relativePath = convertAbsolutePathToRelative(share, file.getAbsolutePath());

        // Exact string match on the relative path; the first match wins and null means no entry.
        return syncFileEntries.stream().filter(e -> e.getRelativePath().equals(relativePath))
            .findFirst().orElse(null);
    }

    /**
     * Renders the icon for the specific share
     *
     * @param isSynchronized - if set to true, the synchronized icon will be calculated, otherwise the unsynchronized
     *                       icon should be calculated
     * @return the specific icon
     */
    public Icon renderShareSynchronizationPanelIcon(boolean isSynchronized) {
        Icon syncIcon = SyncDialogIcons.PANEL_ICON_SHARE_SYNCHRONIZED_PATH;
        if (!isSynchronized) {
            // The unsynchronized variant overlays a 12 pt glyph, shifted by (5, -2), on the
            // synchronized panel icon.
            Icon unsync = IconFontSwing.buildIcon(SyncDialogIcons.OVERLAY_FILE_UNSYNCHRONIZED_ICON_PATH, 12,
                FontAwesomeUtil.DRAVANIX_COLOR);
            OverlayIcon error = new OverlayIcon(syncIcon, unsync);
            error.setOverlayedOffset(5, -2);
            syncIcon = error;
        }
        return syncIcon;
    }

    /**
     * Updates the status of the share using the callback if defined
     *
     * @param share to be updated
     * @param isSynchronized - if set to true, the synchronized icon will be set, otherwise the unsynchronized
     *                       icon should be set
     */
    private void updateShareSyncStatus(IShare share, boolean isSynchronized) {
        // Without a registered callback for the share, the status update is silently skipped.
        IShareSyncStateCallback callback = callbackMap.get(share.getUuid());
        if (callback != null) {
            Icon shareSyncIcon = renderShareSynchronizationPanelIcon(isSynchronized);
            if (shareSyncIcon != null) {
                callback.updateSyncShareButtonIcon(shareSyncIcon);
                callback.updateShareTabTitle(isSynchronized);
            }

            callback.updateSyncShareButtonTitle(
                isSynchronized ? Messages.TOOLTIP_SYNCHRONIZE_SHARE : Messages.TOOLTIP_SYNCHRONIZE_SHARE_REQUIRED);
        }
    }

    /**
     * Checks if the specified share and its content is synchronized and updates the relevant UI components
     *
     * @param share quick access share
     * @return true if the share is synchronized, false otherwise
     * @throws NoShareWorkspaceDefinedException
     */
    public boolean updateShareSyncronizedStatus(IShare share) throws NoShareWorkspaceDefinedException {
        // Passing the share as its own node makes the UUIDs match, so the root path is checked and
        // the callback runs.
        return checkNodeSynchronized(share, share, true);
    }
}
