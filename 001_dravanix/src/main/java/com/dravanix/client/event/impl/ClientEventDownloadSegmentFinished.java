/*
 * Event that pairs a scope id with a download ticket and a content reference. All three are set
 * once in the constructor and read back through getters.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.content.IContentReference;
import com.dravanix.model.transfer.IDownloadTicket;

public class ClientEventDownloadSegmentFinished extends AbstractScopeAwareClientEvent {

    private IDownloadTicket downloadTicket;
    /**
     * Returned by reference from getContentReference, with no copy made.
     */
    private IContentReference contentReference;

    public ClientEventDownloadSegmentFinished(final int scopeId, final IDownloadTicket downloadTicket, final IContentReference contentReference) {
        super(scopeId);

        this.downloadTicket = downloadTicket;
        this.contentReference = contentReference;
    }

    public IContentReference getContentReference() {
        return this.contentReference;
    }

    public IDownloadTicket getDownloadTicket() {
        return this.downloadTicket;
    }
}
