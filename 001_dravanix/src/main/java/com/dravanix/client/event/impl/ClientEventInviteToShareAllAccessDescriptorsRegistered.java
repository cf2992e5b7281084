/*
 * Event that carries one final long count of descriptors, with a Lombok constructor and getter.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ClientEventInviteToShareAllAccessDescriptorsRegistered implements IDefaultClientEvent {

  private final long descriptorCount;

}
