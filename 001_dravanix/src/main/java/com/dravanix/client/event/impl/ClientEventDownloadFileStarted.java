/*
 * Event that pairs a scope id with a target file path and a download ticket. Both fields are
 * final, so the values given to the constructor never change.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.transfer.IDownloadTicket;

import java.nio.file.Path;

import lombok.Getter;

public class ClientEventDownloadFileStarted extends AbstractScopeAwareClientEvent
{
  
  @Getter private final Path file;
  @Getter private final IDownloadTicket downloadTicket;
  
  public ClientEventDownloadFileStarted(final int scopeId, final Path file, final IDownloadTicket downloadTicket) {
    super(scopeId);
    
    this.file = file;
    this.downloadTicket = downloadTicket;
  }
  
}
