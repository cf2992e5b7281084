/*
 * Event that pairs a scope id with a download ticket and a retry delay.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.transfer.IDownloadTicket;

public class ClientEventDownloadRetried extends AbstractScopeAwareClientEvent {

  private IDownloadTicket downloadTicket;
  /**
   * Stored as the given int. This class fixes no unit or range for it, and a zero or negative
   * value is kept unchanged.
   */
  private int delayBeforeRetry;

  public ClientEventDownloadRetried(final int scopeId, final IDownloadTicket downloadTicket, final int delayBeforeRetry) {
    super(scopeId);

    this.downloadTicket = downloadTicket;
    this.delayBeforeRetry = delayBeforeRetry;
  }

  public int getDelayBeforeRetry() {
    return this.delayBeforeRetry;
  }

  public IDownloadTicket getDownloadTicket() {
    return this.downloadTicket;
  }
}
