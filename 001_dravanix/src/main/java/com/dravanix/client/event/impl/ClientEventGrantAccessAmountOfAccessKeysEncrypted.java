/*
 * Event that carries one final int count. Lombok generates the constructor, the getter, toString,
 * equals and hashCode, so two instances holding the same count compare equal.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class ClientEventGrantAccessAmountOfAccessKeysEncrypted implements IDefaultClientEvent {

  private final int accessKeysEncrypted;

}
