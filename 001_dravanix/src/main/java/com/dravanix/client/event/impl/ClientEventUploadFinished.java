/*
 * Default client event that wraps one IUploadTicket, with a Lombok single-argument constructor and
 * getter. Unlike the scope-aware events, it carries no scope id.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.model.transfer.IUploadTicket;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ClientEventUploadFinished implements IDefaultClientEvent {

	private IUploadTicket uploadTicket;

}
