/*
 * Rejects local files and remote nodes whose name starts with a fixed prefix, and accepts a null
 * argument, so it only vetoes entries it can inspect.
 */
package com.dravanix.client.sync.filtering;

import com.dravanix.client.sync.filesystem.LocalFile;
import com.dravanix.model.INode;

import lombok.AllArgsConstructor;

/**
 * Sync filter which filters files based on name 
 */
@AllArgsConstructor
public class FileNameSyncFilter implements ISyncFileFilter {
    
    /**
     * Matched case-sensitively by String.startsWith, so an empty prefix rejects every non-null
     * entry.
     */
    private String filenameStartsWith;
    
    @Override
    public boolean accepted(LocalFile file) {
        if (file != null) {
            return !file.getName().startsWith(this.filenameStartsWith);
        }
        return true;
    }

    @Override
    public boolean accepted(INode node) {
        if (node != null) {
            return !node.getName().startsWith(this.filenameStartsWith);
        }
        return true;
    }    
}
