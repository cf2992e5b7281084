/*
 * Event that carries one tab id, set through the all-args constructor and getter that Lombok
 * generates.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class ClientEventActivateTab implements IDefaultClientEvent {

  @Getter
  private int tabId;

}
