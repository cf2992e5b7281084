/*
 * Event that requests a view refresh for a scope id.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;

public class ClientEventRefreshViews extends AbstractScopeAwareClientEvent {

    /**
     * Stays false when the one-argument constructor is used, and only the two-argument constructor
     * can set it.
     */
    private boolean forceReload;

    public ClientEventRefreshViews(final int scopeId) {
        super(scopeId);
    }

    public ClientEventRefreshViews(final int scopeId, final boolean forceReload) {
        super(scopeId);
        this.forceReload = forceReload;
    }

    public boolean getForceReload()
    {
        return forceReload;
    }
}
