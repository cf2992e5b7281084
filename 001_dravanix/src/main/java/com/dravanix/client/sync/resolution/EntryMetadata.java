package com.dravanix.client.sync.resolution;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Metadata for entries which have been indexed
 */
@AllArgsConstructor 
@Data
public class EntryMetadata {
    
    /**
     * Entry type
     */
    public enum Type {
        /**
         * Directories are stored with lastModified and size of zero. Only FILE entries carry real
         * values.
         */
        FILE,
        DIRECTORY
    };

    /**
     * File / folder 
     */
    private Type type;
    
    /**
     * Last Modified time (unix epoch)
     */
    private long lastModified;
    
    /**
     * Size of contents 
     */
    private long size;
    
}
