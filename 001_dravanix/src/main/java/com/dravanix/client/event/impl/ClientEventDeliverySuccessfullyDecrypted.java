/*
 * Event that carries a message UUID string, using Lombok's all-args constructor and getter.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class ClientEventDeliverySuccessfullyDecrypted implements IDefaultClientEvent {

  @Getter
  private String messageUuid;

}
