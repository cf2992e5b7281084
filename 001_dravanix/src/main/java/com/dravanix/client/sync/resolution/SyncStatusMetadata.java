package com.dravanix.client.sync.resolution;

import com.dravanix.client.sync.filesystem.LocalFile;
import com.dravanix.model.IFileNode;
import com.dravanix.model.INode;

import lombok.Getter;

/**
 * Store sync information about local and remote file
 * 
 * The purpose of this class is to have a snapshot state of last known local and remote file.
 * This information is then used to resolve conflicts / determine sync procedure during a sync operation
 */
public class SyncStatusMetadata {

    /**
     * Snapshot of local file 
     */
    @Getter
    private EntryMetadata local;
    
    /**
     * Snapshot of remote file
     */
    @Getter
    private EntryMetadata remote;
    
    public SyncStatusMetadata(INode remoteFile, LocalFile localFile) {
        // A null remote node leaves remote null, meaning there is no remote counterpart.
        if (remoteFile != null) {
            // Any IFileNode counts as a file. Every other node is recorded as a directory.
            if (IFileNode.class.isAssignableFrom(remoteFile.getClass())) {
                this.remote = new EntryMetadata(
                    EntryMetadata.Type.FILE,
                    ((IFileNode)remoteFile).getLastModified(),
                    ((IFileNode)remoteFile).getContentLength()
                );
            } else {
                // Directories record zero time and size, so only the type is compared for them.
                this.remote = new EntryMetadata(
                    EntryMetadata.Type.DIRECTORY,
                    0,
                    0
                );
            }
        }
        
        // localFile must not be null. A local file that does not exist leaves local null.
        if (localFile.isExists()) {
            if (localFile.isFile()) {
                this.local = new EntryMetadata(
                    EntryMetadata.Type.FILE,
                    localFile.getLastModified(),
                    localFile.getSize()
                );
            } else {
                this.local = new EntryMetadata(
                    EntryMetadata.Type.DIRECTORY,
                    0,
                    0
                );
            }
        }
    }
    
}
