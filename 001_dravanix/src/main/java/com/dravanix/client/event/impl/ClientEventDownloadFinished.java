/*
 * Event that pairs a scope id, passed to the superclass, with a download ticket. The ticket is set
 * only in the constructor.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.transfer.IDownloadTicket;

public class ClientEventDownloadFinished extends AbstractScopeAwareClientEvent
{
  
  private IDownloadTicket downloadTicket;
  
  public ClientEventDownloadFinished(final int scopeId, final IDownloadTicket downloadTicket) {
    super(scopeId);
    
    this.downloadTicket = downloadTicket;
  }
  
  public IDownloadTicket getDownloadTicket() {
    return this.downloadTicket;
  }
}
