/*
 * Event that pairs a scope id with the UUID string of the download ticket to cancel. The UUID is
 * fixed at construction.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;

public class ClientEventDownloadCancel extends AbstractScopeAwareClientEvent {

  private String downloadTicketUuid;

  public ClientEventDownloadCancel(final int scopeId, final String downloadTicketUuid) {
    super(scopeId);

    this.downloadTicketUuid = downloadTicketUuid;
  }

  public String getDownloadTicketUuid() {
    return this.downloadTicketUuid;
  }
}
