package com.dravanix.client.swing.cache;

/**
 * <p>
 * A tuple for cached nodes
 * </p>
 * 
 */
public class NodeChangedTuple {
    /**
     * {@link Boolean}: If this node has been modified (only locally around client).
     */
    private Boolean changedLocally;
    
    /**
     * The timestamp at which the field {@link #changedLocally} was set.
     */
    private long changedLocallyTimestamp = 0L;
    
	   /**
     * Creates a new tuple for this node
     * 
     * @param changedLocally changedLocally should not be <code>null</code>
     */
    public NodeChangedTuple(Boolean changedLocally) {
        // Goes through the setter so the timestamp is stamped at construction.
        setChangedLocally(changedLocally);
    }
    
    /**
     * A <code>true</code> value never expires; any other value expires one second after it was set.
     */
    public Boolean getChangedLocally() {
        // True is returned for as long as it is set. False or null reads as null once more than
        // 1000 ms have passed, e.g. false set at t reads null at t+1001.
        if (changedLocally != null && changedLocally) {
            return true;
        } else {
            return isExpired(changedLocallyTimestamp, 1000) ? null : changedLocally;
        }
    }

    public void setChangedLocally(Boolean changedLocally) {
        this.changedLocallyTimestamp = System.currentTimeMillis();
        this.changedLocally = changedLocally;
    }

    /**
     * Checks, if <code>timestamp</code> is expired. A timestamp is expired, if the difference between now and
     * <code>timestamp</code> is greater than ttl.
     * 
     * @param timestamp Timestamp
     * @param ttl TTL in ms
     * @return True, if the timestamp is expired, false otherwise
     */
    protected boolean isExpired(long timestamp, int ttl) {
        // A ttl of 0 means the value never expires.
        if (ttl == 0) return false;
        return System.currentTimeMillis() - timestamp > ttl;
    }
}
