/*
 * Event that carries one int progress total, set through the Lombok all-args constructor and read
 * through its getter.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class ClientEventChangeSecuPassTotal implements IDefaultClientEvent {
  
  @Getter
  private int progressTotal;
  
}
