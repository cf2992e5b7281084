/*
 * Event that carries one long length, using Lombok's constructor and getter.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class ClientEventPartDownloadStarted implements IDefaultClientEvent
{
  
  @Getter private long length;
  
}
