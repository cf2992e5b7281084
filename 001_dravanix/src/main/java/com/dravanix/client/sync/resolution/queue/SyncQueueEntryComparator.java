package com.dravanix.client.sync.resolution.queue;

import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryStatusRequiredAction;

import java.io.File;
import java.io.Serial;
import java.io.Serializable;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Sort queue entries by their paths  
 */
public class SyncQueueEntryComparator implements Comparator<SyncQueueEntry>, Serializable {

    /**
     * For serialization and deserialization
     */
    @Serial
    private static final long serialVersionUID = 7939824597521796134L;
    
    /**
     * System file separator 
     * 
     * Windows: \
     * Linux  : /
     */
    protected static final String FILE_SEPARATOR = File.separator;
    
    /**
     * Replaces the file separator so that it sorts before other path characters
     */
    protected static final String FILE_SEPARATOR_REPLACER = "\u0001";
    
    /**
     * Check if the entry is to be deleted
     * 
     * @param entry The entry to check 
     * @return True if the entry should be deleted remotely or locally
     */
    private static boolean isDeleteAction(final SyncQueueEntry entry) {
        if (entry.getRequiredAction() == SyncQueueEntryStatusRequiredAction.REMOVE_LOCAL_MANUALLY) {
            return true;
        }
        
        if (entry.getRequiredAction() == SyncQueueEntryStatusRequiredAction.REMOVE_REMOTE_MANUALLY) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Get logging entry for a sync queue entry 
     * 
     * @param syncEntry The sync entry to get information about
     * @return The information or reason for failure
     */
    public static String getSyncQueryLogEntry(final SyncQueueEntry syncEntry) {
        if (syncEntry == null || syncEntry.getFile() == null) {
            return "Syncfile not defined."; 
        }
        
        final String afterReplacedSeparator = syncEntry.getFile().getAbsolutePath().replaceAll(Pattern.quote(FILE_SEPARATOR), FILE_SEPARATOR_REPLACER);
        
        return syncEntry 
            + " file exist [" + syncEntry.getFile().isExists() + "],"
            + " path [" + afterReplacedSeparator + "],"
            + " delete [" + isDeleteAction(syncEntry) + "]";
    }
    
    /**
     * Compare two sync queue entries  
     * 
     * @param syncEntry1 The first sync entry 
     * @param syncEntry2 The second sync entry
     * @return Negative number if first should be run before second otherwise positive number
     */
    @Override
    public int compare(SyncQueueEntry syncEntry1, SyncQueueEntry syncEntry2) {
        if (syncEntry1.getFile().isExists() && !syncEntry2.getFile().isExists()) {
            return 1;
        } else if (!syncEntry1.getFile().isExists() && syncEntry2.getFile().isExists()) {
            return -1;
        }
        
        final String fileEntry1 = syncEntry1.getFile().getAbsolutePath();
        final String fileEntry2 = syncEntry2.getFile().getAbsolutePath();
        
        final String afterReplacedSeparator1 = fileEntry1.replaceAll(Pattern.quote(FILE_SEPARATOR), FILE_SEPARATOR_REPLACER);
        final String afterReplacedSeparator2 = fileEntry2.replaceAll(Pattern.quote(FILE_SEPARATOR), FILE_SEPARATOR_REPLACER);
        
        /*
         * Sort by path, larger path come last
         */
        int retVal = 1;
        
        /*
         * Delete entries are sorted before other entries, so that the path
         * order below is only reversed within the group of deletes.
         */
        if (isDeleteAction(syncEntry1) != isDeleteAction(syncEntry2)) {
            return isDeleteAction(syncEntry1) ? -1 : 1;
        }
        
        /*
         * Check if delete files, so that children are deleted before their parent dir.
         * Children comes first, parent directory next. The comparison value is
         * thus changed.
         * Swap comparison value [1 => -1], [-1 => 1]
         */
        if (isDeleteAction(syncEntry1) && isDeleteAction(syncEntry2)) {
            retVal = -1;
        }
        
        /*
         * Compare paths
         */
        return retVal * afterReplacedSeparator1.compareTo(afterReplacedSeparator2);
    }

}
