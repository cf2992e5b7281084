/*
 * Event that reports downloaded bytes for a download ticket UUID within a scope. Unlike most
 * events here, it is mutable: the constructor sets only the scope.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;

public class ClientEventDownloadBytesReceived extends AbstractScopeAwareClientEvent {
  
  /**
   * Starts at 0, and downloadTicketUuid starts at null, until the setters are called. The
   * accessors name this value "bytesReceived".
   */
  private long bytesDownloaded;
  private String downloadTicketUuid;
  
  public ClientEventDownloadBytesReceived(final int scopeId) {
    super(scopeId);
  }
  
  public long getBytesReceived() {
    return this.bytesDownloaded;
  }
  
  public void setBytesReceived(final long bytesDownloaded) {
    this.bytesDownloaded = bytesDownloaded;
  }
  
  public String getDownloadTicketUuid() {
    return this.downloadTicketUuid;
  }
  
  public void setDownloadTicketUuid(final String downloadTicketUuid) {
    this.downloadTicketUuid = downloadTicketUuid;
  }
  
}
