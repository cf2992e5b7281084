package com.dravanix.client.sync.filtering;

import com.dravanix.client.sync.filesystem.LocalFile;
import com.dravanix.model.INode;

/**
 * Filter which accepts or rejects files based on their hidden status
 */
public class HiddenFilesSyncFilter implements ISyncFileFilter {

    @Override
    public boolean accepted(LocalFile file) {
        // A null file is accepted. Only local files flagged hidden are excluded.
        return file == null 
            || !file.isHidden();
    }

    @Override
    public boolean accepted(INode node) {
        // Files on the server are never marked as hidden
        return true;
    }
    
}
