/*
 * Event that only forwards a share transfer id string to its superclass constructor.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractClientEventShareTransfer;

public class ClientEventShareTransferFinished extends AbstractClientEventShareTransfer
{
    
    public ClientEventShareTransferFinished(final String shareTransferId)
    {
        super(shareTransferId);
    }
}
