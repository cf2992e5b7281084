package com.dravanix.client.sync.resolution.queue;

import com.dravanix.client.sync.filesystem.LocalFile;
import com.dravanix.client.sync.resolution.SyncStatusMetadata;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryIndexedStatus;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryStatusRequiredAction;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntrySynchronizedStatus;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;

import lombok.Getter;
import lombok.Setter;

/**
 * Entry for resolving sync
 */
@Getter
@Setter
public class SyncQueueEntry {

    /**
     * If it exists, the remote node
     */
    private INode node;
    
    /**
     * Local file 
     */
    private LocalFile file;
    
    /**
     * Sync action to perform 
     */
    private SyncQueueEntryStatusRequiredAction requiredAction;
    
    /**
     * Status of the indexing operation 
     */
    private SyncQueueEntryIndexedStatus indexedStatus;
    
    /**
     * Status of the sync operation, populated during the sync
     */
    private SyncQueueEntrySynchronizedStatus synchronizedStatus;
    
    /**
     * Metadata recorded during indexing operation 
     */
    private SyncStatusMetadata syncMetadata;
    
    /**
     * Unique syncshare identifier 
     */
    private String targetUuid;
    
    /**
     * Path which is displayed in sync dialog 
     */
    private String displaySharePath;
    
    /**
     * requiredAction and synchronizedStatus start as null and are filled in later through the
     * setters. Node may be null when there is no remote counterpart.
     */
    public SyncQueueEntry(INode node, LocalFile file, SyncQueueEntryIndexedStatus indexedStatus, String targetUuid, SyncStatusMetadata syncMetadata, String displaySharePath) {
        this.node = node;
        this.file = file;
        this.indexedStatus = indexedStatus;
        this.targetUuid = targetUuid;
        this.syncMetadata = syncMetadata;
        this.displaySharePath = displaySharePath;
        this.requiredAction = null;
        this.synchronizedStatus = null;
    }
    
    /**
     * Determine if the resolution entry is a leaf 
     * 
     * @return True if entry is a leaf, otherwise false
     */
    public boolean isLeaf() {
        // An existing local file takes precedence, and any non-directory counts as a leaf.
        if (this.getFile() != null && this.getFile().isExists()) {
            return !this.getFile().isDirectory();
        } else if (this.getNode() != null) {
            // Otherwise the remote node decides: anything not implementing IFolder is a leaf.
            return !IFolder.class.isAssignableFrom(this.getNode().getClass());
        }
        // With neither an existing local file nor a remote node, the entry counts as a leaf.
        return true;
    }
    
    @Override
    public String toString() {
        // The local name is preferred even when that file does not exist.
        if (this.file != null) {
            return this.file.getName();
        } else if (this.node != null) {
            return this.node.getName();
        }
        return "unassigned";
    }
    
}
