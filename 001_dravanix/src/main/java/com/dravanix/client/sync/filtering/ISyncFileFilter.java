package com.dravanix.client.sync.filtering;

import com.dravanix.client.sync.filesystem.LocalFile;
import com.dravanix.model.INode;

/**
 * All filters for files / folders to sync must implement this
 */
public interface ISyncFileFilter {
 
    /**
     * Determine if a file should be accepted for sync 
     * 
     * @param file The file to check for accepted status
     * @return True if the file is accepted, otherwise false
     */
    boolean accepted(LocalFile file);
    
    /**
     * Determine if a remote file should be accepted for sync 
     * 
     * @param node The file to check for accepted status
     * @return True if the file is accepted, otherwise false
     */
    boolean accepted(INode node);
    
}
