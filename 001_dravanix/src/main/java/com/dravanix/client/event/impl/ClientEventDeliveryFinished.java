/*
 * Event that pairs a scope id, passed to the superclass, with an upload ticket.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.transfer.IUploadTicket;

public class ClientEventDeliveryFinished extends AbstractScopeAwareClientEvent {

    /**
     * Set only in the constructor and returned by reference through getUploadTicket.
     */
    private IUploadTicket uploadTicket;

    public ClientEventDeliveryFinished(final int scopeId, final IUploadTicket uploadTicket) {
        super(scopeId);

        this.uploadTicket = uploadTicket;
    }

    public IUploadTicket getUploadTicket() {
        return uploadTicket;
    }
}
