/*
 * Event that carries a Swing JPanel by reference, using Lombok's constructor and getter.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;

import javax.swing.JPanel;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class ClientEventRemoveNotification implements IDefaultClientEvent {
  
  @Getter
  private JPanel notificationPanel;
  
}
