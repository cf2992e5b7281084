/*
 * Event that forwards a share transfer id to its superclass and also carries a final long total
 * progress.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractClientEventShareTransfer;

public class ClientEventShareTransferStarted extends AbstractClientEventShareTransfer
{
    
    /**
     * A long value, fixed at construction and never changed afterwards.
     */
    private final long totalProgress;
    
    public ClientEventShareTransferStarted(final String shareTransferId, final long totalProgress)
    {
        super(shareTransferId);
        this.totalProgress = totalProgress;
    }
    
    public long getTotalProgress()
    {
        return totalProgress;
    }
}
