/*
 * Holds four file counters for a sync run: scanned, indexed, synced and skipped. Every getter,
 * setter and increment is synchronized on the instance, so each single call is consistent across
 * threads. A reader calling several getters in a row may still see counts from different moments.
 */
package com.dravanix.client.sync.progress;

/**
 * Stores and provides sync progress information
 */
public class SyncProgress {
    
    private int filesScanned;
    private int filesIndexed;
    private int filesSynced;
    private int filesSkipped;
    
    public synchronized int getFilesIndexed() {
        return filesIndexed;
    }
    
    public synchronized void setFilesIndexed(int filesIndexed) {
        this.filesIndexed = filesIndexed;
    }
    
    public synchronized int getFilesScanned() {
        return filesScanned;
    }

    public synchronized void setFilesScanned(int filesScanned) {
        this.filesScanned = filesScanned;
    }

    public synchronized int getFilesSkipped() {
        return filesSkipped;
    }

    public synchronized void setFilesSkipped(int filesSkipped) {
        this.filesSkipped = filesSkipped;
    }

    public synchronized int getFilesSynced() {
        return filesSynced;
    }

    public synchronized void setFilesSynced(int filesSynced) {
        this.filesSynced = filesSynced;
    }
    
    /**
     * Use the increment methods instead of a get followed by a set, because two threads doing
     * get-then-set can lose an update, while ++ here runs under the lock.
     */
    public synchronized void incFilesIndexed() {
        this.filesIndexed++;
    }
    
    public synchronized void incFilesScanned() {
        this.filesScanned++;
    }
    
    public synchronized void incFilesSkipped() {
        this.filesSkipped++;
    }
    
    public synchronized void incFilesSynced() {
        this.filesSynced++;
    }    
}
