/*
 * Maps each sync queue status, together with whether the entry is a file or a folder, to a label
 * constant from Messages for display in the sync dialog. The constructor fills two lookup tables,
 * one for files and one for folders, with entries from three status types: indexed states,
 * required actions and synchronized outcomes. resolveStatus picks a table by the isFile flag and
 * returns the stored label. If a status has no entry, it logs a warning and returns null.
 */
package com.dravanix.client.sync.dialogs.confirm.status;

import com.dravanix.client.Messages;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryIndexedStatus;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryStatus;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryStatusRequiredAction;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntrySynchronizedStatus;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class SyncDialogStatus {

    /**
     * Labels for file entries, keyed by status. The values are Messages label constants. The table
     * is filled once in the constructor and only read afterwards. An initial capacity of 100 holds
     * the 28 entries put here without any resize.
     */
    private Map<SyncQueueEntryStatus, String> fileIconPaths = new HashMap<>(100);
    /**
     * Labels for folder entries, keyed by the same kinds of status as fileIconPaths but with
     * folder wording. It has one entry fewer, because REMOTE_UNRELEASED is put only into the file
     * table.
     */
    private Map<SyncQueueEntryStatus, String> folderIconPaths = new HashMap<>(100);



    /**
     * Build a new SyncDialogStatus.
     */
    public SyncDialogStatus() {

        // Indexed states describe which side changed. A status and its manually resolved variant
        // share one label, so the dialog shows both the same way.
        this.fileIconPaths.put(SyncQueueEntryIndexedStatus.LOCAL_CREATED, Messages.LBL_SYNC_STATUS_LOCAL_FILE_CREATED);
        this.fileIconPaths.put(SyncQueueEntryIndexedStatus.LOCAL_UPDATED, Messages.LBL_SYNC_STATUS_LOCAL_FILE_UPDATED);
        this.fileIconPaths.put(SyncQueueEntryIndexedStatus.LOCAL_UPDATED_MANUALLY_RESOLVED,
                Messages.LBL_SYNC_STATUS_LOCAL_FILE_UPDATED);
        this.fileIconPaths.put(SyncQueueEntryIndexedStatus.LOCAL_DELETED, Messages.LBL_SYNC_STATUS_LOCAL_FILE_DELETED);
        this.fileIconPaths.put(SyncQueueEntryIndexedStatus.REMOTE_CREATED, Messages.LBL_SYNC_STATUS_REMOTE_FILE_CREATED);
        this.fileIconPaths.put(SyncQueueEntryIndexedStatus.REMOTE_UPDATED, Messages.LBL_SYNC_STATUS_REMOTE_FILE_UPDATED);
        this.fileIconPaths.put(SyncQueueEntryIndexedStatus.REMOTE_UPDATED_MANUALLY_RESOLVED,
                Messages.LBL_SYNC_STATUS_REMOTE_FILE_UPDATED);
        this.fileIconPaths.put(SyncQueueEntryIndexedStatus.REMOTE_DELETED,
                Messages.LBL_SYNC_STATUS_REMOTE_FILE_DELETED);
        this.fileIconPaths.put(SyncQueueEntryIndexedStatus.BOTH_CREATED, Messages.LBL_SYNC_STATUS_BOTH_FILES_CREATED);
        this.fileIconPaths.put(SyncQueueEntryIndexedStatus.BOTH_UPDATED, Messages.LBL_SYNC_STATUS_BOTH_FILES_UPDATED);
        this.fileIconPaths.put(SyncQueueEntryIndexedStatus.BOTH_EQUAL, Messages.LBL_SYNC_STATUS_BOTH_FILES_EQUAL);
        // Incomplete and unreleased remote entries reuse the remote-updated label rather than a
        // label of their own.
        this.fileIconPaths.put(SyncQueueEntryIndexedStatus.REMOTE_INCOMPLETE,
                Messages.LBL_SYNC_STATUS_REMOTE_FILE_UPDATED);
        this.fileIconPaths.put(SyncQueueEntryIndexedStatus.REMOTE_UNRELEASED,
                Messages.LBL_SYNC_STATUS_REMOTE_FILE_UPDATED);

        // The folder table mirrors the file table above with folder labels, except that
        // REMOTE_UNRELEASED has no entry. A folder lookup with that status returns null and logs
        // the warning in resolveStatus.
        this.folderIconPaths.put(SyncQueueEntryIndexedStatus.LOCAL_CREATED,
                Messages.LBL_SYNC_STATUS_LOCAL_FOLDER_CREATED);
        this.folderIconPaths.put(SyncQueueEntryIndexedStatus.LOCAL_UPDATED,
                Messages.LBL_SYNC_STATUS_LOCAL_FOLDER_UPDATED);
        this.folderIconPaths.put(SyncQueueEntryIndexedStatus.LOCAL_UPDATED_MANUALLY_RESOLVED,
                Messages.LBL_SYNC_STATUS_LOCAL_FOLDER_UPDATED);
        this.folderIconPaths.put(SyncQueueEntryIndexedStatus.LOCAL_DELETED,
                Messages.LBL_SYNC_STATUS_LOCAL_FOLDER_DELETED);
        this.folderIconPaths.put(SyncQueueEntryIndexedStatus.REMOTE_CREATED,
                Messages.LBL_SYNC_STATUS_REMOTE_FOLDER_CREATED);
        this.folderIconPaths.put(SyncQueueEntryIndexedStatus.REMOTE_UPDATED,
                Messages.LBL_SYNC_STATUS_REMOTE_FOLDER_UPDATED);
        this.folderIconPaths.put(SyncQueueEntryIndexedStatus.REMOTE_UPDATED_MANUALLY_RESOLVED,
                Messages.LBL_SYNC_STATUS_REMOTE_FOLDER_UPDATED);
        this.folderIconPaths.put(SyncQueueEntryIndexedStatus.REMOTE_DELETED,
                Messages.LBL_SYNC_STATUS_REMOTE_FOLDER_DELETED);
        this.folderIconPaths.put(SyncQueueEntryIndexedStatus.BOTH_CREATED,
                Messages.LBL_SYNC_STATUS_BOTH_FOLDERS_CREATED);
        this.folderIconPaths.put(SyncQueueEntryIndexedStatus.BOTH_UPDATED,
                Messages.LBL_SYNC_STATUS_BOTH_FOLDERS_UPDATED);
        this.folderIconPaths.put(SyncQueueEntryIndexedStatus.BOTH_EQUAL, Messages.LBL_SYNC_STATUS_BOTH_FOLDERS_EQUAL);
        this.folderIconPaths.put(SyncQueueEntryIndexedStatus.REMOTE_INCOMPLETE,
                Messages.LBL_SYNC_STATUS_REMOTE_FOLDER_UPDATED);

        // Required actions get their own labels. Silent and create-new updates share one update
        // label, while delete-existing variants use a separate label for files.
        this.fileIconPaths.put(SyncQueueEntryStatusRequiredAction.UPDATE_LOCAL_MANUALLY_CREATE_NEW,
                Messages.LBL_SYNC_STATUS_UPDATE_LOCAL_FILE);
        this.fileIconPaths.put(SyncQueueEntryStatusRequiredAction.UPDATE_LOCAL_MANUALLY_DELETE_EXISTING,
                Messages.LBL_SYNC_STATUS_UPDATE_LOCAL_FILE_DELETE_EXISTING);
        this.fileIconPaths.put(SyncQueueEntryStatusRequiredAction.UPDATE_LOCAL_SILENTLY,
                Messages.LBL_SYNC_STATUS_UPDATE_LOCAL_FILE);
        this.fileIconPaths.put(SyncQueueEntryStatusRequiredAction.UPDATE_REMOTE_MANUALLY_CREATE_NEW,
                Messages.LBL_SYNC_STATUS_UPDATE_REMOTE_FILE);
        this.fileIconPaths.put(SyncQueueEntryStatusRequiredAction.UPDATE_REMOTE_MANUALLY_DELETE_EXISTING,
                Messages.LBL_SYNC_STATUS_UPDATE_REMOTE_FILE_DELETE_EXISTING);
        this.fileIconPaths.put(SyncQueueEntryStatusRequiredAction.UPDATE_REMOTE_SILENTLY,
                Messages.LBL_SYNC_STATUS_UPDATE_REMOTE_FILE);
        this.fileIconPaths.put(SyncQueueEntryStatusRequiredAction.REMOVE_REMOTE_MANUALLY,
                Messages.LBL_SYNC_STATUS_REMOVE_REMOTE_FILE);
        this.fileIconPaths.put(SyncQueueEntryStatusRequiredAction.REMOVE_LOCAL_MANUALLY,
                Messages.LBL_SYNC_STATUS_REMOVE_LOCAL_FILE);
        this.fileIconPaths.put(SyncQueueEntryStatusRequiredAction.IGNORE_MANUALLY,
                Messages.LBL_SYNC_STATUS_IGNORE_FILE);
        this.fileIconPaths.put(SyncQueueEntryStatusRequiredAction.IGNORE, Messages.LBL_SYNC_STATUS_IGNORE_FILE);
        this.fileIconPaths.put(SyncQueueEntryStatusRequiredAction.SKIP_REMOTE_INCOMPLETE,
                Messages.LBL_SYNC_STATUS_SKIP_REMOTE_INCOMPLETE);
        this.fileIconPaths.put(SyncQueueEntryStatusRequiredAction.SKIP_REMOTE_UNRELEASED,
                Messages.LBL_SYNC_STATUS_SKIP_REMOTE_UNRELEASED);

        // Folder actions collapse all three update variants into one label per side, so
        // delete-existing is not shown differently for folders.
        this.folderIconPaths.put(SyncQueueEntryStatusRequiredAction.UPDATE_LOCAL_MANUALLY_CREATE_NEW,
                Messages.LBL_SYNC_STATUS_UPDATE_LOCAL_FOLDER);
        this.folderIconPaths.put(SyncQueueEntryStatusRequiredAction.UPDATE_LOCAL_MANUALLY_DELETE_EXISTING,
                Messages.LBL_SYNC_STATUS_UPDATE_LOCAL_FOLDER);
        this.folderIconPaths.put(SyncQueueEntryStatusRequiredAction.UPDATE_LOCAL_SILENTLY,
                Messages.LBL_SYNC_STATUS_UPDATE_LOCAL_FOLDER);
        this.folderIconPaths.put(SyncQueueEntryStatusRequiredAction.UPDATE_REMOTE_MANUALLY_CREATE_NEW,
                Messages.LBL_SYNC_STATUS_UPDATE_REMOTE_FOLDER);
        this.folderIconPaths.put(SyncQueueEntryStatusRequiredAction.UPDATE_REMOTE_MANUALLY_DELETE_EXISTING,
                Messages.LBL_SYNC_STATUS_UPDATE_REMOTE_FOLDER);
        this.folderIconPaths.put(SyncQueueEntryStatusRequiredAction.UPDATE_REMOTE_SILENTLY,
                Messages.LBL_SYNC_STATUS_UPDATE_REMOTE_FOLDER);
        this.folderIconPaths.put(SyncQueueEntryStatusRequiredAction.REMOVE_REMOTE_MANUALLY,
                Messages.LBL_SYNC_STATUS_REMOVE_REMOTE_FOLDER);
        this.folderIconPaths.put(SyncQueueEntryStatusRequiredAction.REMOVE_LOCAL_MANUALLY,
                Messages.LBL_SYNC_STATUS_REMOVE_LOCAL_FOLDER);
        this.folderIconPaths.put(SyncQueueEntryStatusRequiredAction.IGNORE_MANUALLY,
                Messages.LBL_SYNC_STATUS_IGNORE_FOLDER);
        this.folderIconPaths.put(SyncQueueEntryStatusRequiredAction.IGNORE, Messages.LBL_SYNC_STATUS_IGNORE_FOLDER);
        this.folderIconPaths.put(SyncQueueEntryStatusRequiredAction.SKIP_REMOTE_INCOMPLETE,
                Messages.LBL_SYNC_STATUS_SKIP_REMOTE_INCOMPLETE);
        this.folderIconPaths.put(SyncQueueEntryStatusRequiredAction.SKIP_REMOTE_UNRELEASED,
                Messages.LBL_SYNC_STATUS_SKIP_REMOTE_UNRELEASED);

        // Synchronized outcomes give each kind of entry one label. The skipped labels are shared
        // between files and folders because the same constants are put in both tables.
        this.fileIconPaths.put(SyncQueueEntrySynchronizedStatus.SYNCHRONIZED,
                Messages.LBL_SYNC_STATUS_FILE_SYNCHRONIZED);
        this.fileIconPaths.put(SyncQueueEntrySynchronizedStatus.SKIPPED_REMOTE_INCOMPLETE,
                Messages.LBL_SYNC_STATUS_SKIPPED_REMOTE_INCOMPLETE);
        // A file that was skipped because it was not found uses the general file-not-found label,
        // not a sync-specific one.
        this.fileIconPaths.put(SyncQueueEntrySynchronizedStatus.SKIPPED_FILE_NOT_FOUND, Messages.LBL_FILE_NOT_FOUND);

        this.folderIconPaths.put(SyncQueueEntrySynchronizedStatus.SYNCHRONIZED,
                Messages.LBL_SYNC_STATUS_FOLDER_SYNCHRONIZED);
        this.folderIconPaths.put(SyncQueueEntrySynchronizedStatus.SKIPPED_REMOTE_INCOMPLETE,
                Messages.LBL_SYNC_STATUS_SKIPPED_REMOTE_INCOMPLETE);
        this.folderIconPaths.put(SyncQueueEntrySynchronizedStatus.SKIPPED_FILE_NOT_FOUND, Messages.LBL_FILE_NOT_FOUND);

    }



    /**
     * Get the message to be displayed for a {@link SyncQueueEntryStatus status}.
     *
     * @param status The file's status.
     * @param isFile Whether the entry is a file or folder.
     * @return The message.
     */
    public String resolveStatus(SyncQueueEntryStatus status, boolean isFile) {

        // Despite the variable name, this holds the label text taken from whichever table isFile
        // selects.
        String iconPath;
        if (isFile) {
            // The lookup relies on the key's equals and hashCode, so only a status instance that
            // was registered in the constructor is found. For example, BOTH_EQUAL with isFile true
            // returns LBL_SYNC_STATUS_BOTH_FILES_EQUAL.
            iconPath = this.fileIconPaths.get(status);
        } else {
            // For folders the same status can give a different label. For example, BOTH_EQUAL with
            // isFile false returns LBL_SYNC_STATUS_BOTH_FOLDERS_EQUAL.
            iconPath = this.folderIconPaths.get(status);
        }

        // A missing entry is logged with the status's class name, so statuses of different types
        // with the same printed name can be told apart. The status must not be null: get(null)
        // returns null, and status.getClass() then throws a NullPointerException.
        if (iconPath == null) {
            log.warn("Failed to find a text value for the status {}.{}, is leaf: {}", status.getClass().getName(),
                    status, isFile);
        }

        // Callers receive null for a status that has no entry, so they must handle that case
        // themselves. No default label is substituted.
        return iconPath;

    }

}
