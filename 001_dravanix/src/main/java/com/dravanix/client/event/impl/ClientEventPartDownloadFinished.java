/*
 * Event that carries a content reference, using Lombok's all-args constructor and getter.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.content.IContentReference;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class ClientEventPartDownloadFinished implements IDefaultClientEvent
{
  
  @Getter private IContentReference contentReference;
  
}
