package com.dravanix.client.sync.filtering;

import com.dravanix.client.sync.filesystem.LocalFile;
import com.dravanix.model.INode;

import java.util.HashSet;
import java.util.Set;

import lombok.Getter;

/**
 * Filter chain for deciding which files / folders to sync 
 */
@Getter
public class FilesSyncFilterChain {
    
    /**
     * All sync filters 
     */
    private Set<ISyncFileFilter> filters = new HashSet<>();
    
    /**
     * Determine if the file was accepted by all filters 
     * 
     * @param file The file to inspect
     * @return True if file meets all filter requirements, otherwise false
     */
    public boolean acceptByAllFilters(LocalFile file) {
        // With no filters, allMatch returns true, so everything is accepted. Evaluation stops at
        // the first rejecting filter, and HashSet gives no fixed order.
        return this.filters.stream().allMatch((filter)->
            filter.accepted(file)
        );
    }
    
    /**
     * Determine if the node was accepted by all filters 
     * 
     * @param node The remote file node to inspect
     * @return True if node meets all filter requirements, otherwise false
     */
    public boolean acceptByAllFilters(INode node) {
        return this.filters.stream().allMatch((filter)->
            filter.accepted(node)
        );
    }
    
    /**
     * Add a new sync filter to the filter list 
     * 
     * @param filter The filter to add
     */
    public void addFilter(ISyncFileFilter filter) {
        // Adding a filter equal to one already present has no effect. Without an equals override,
        // equality is identity.
        this.filters.add(filter);
    }
    
}
