/*
 * Event that pairs a scope id with a download ticket and a long length. Lombok generates the
 * getters.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.transfer.IDownloadTicket;

import lombok.Getter;

public class ClientEventDownloadSegmentStarted extends AbstractScopeAwareClientEvent
{
  
  @Getter private IDownloadTicket downloadTicket;
  /**
   * A long, so lengths beyond the int range are carried without overflow.
   */
  @Getter private long length;

  public ClientEventDownloadSegmentStarted(final int scopeId, final IDownloadTicket downloadTicket, final long length) {
    super(scopeId);

    this.downloadTicket = downloadTicket;
    this.length = length;
  }
}
