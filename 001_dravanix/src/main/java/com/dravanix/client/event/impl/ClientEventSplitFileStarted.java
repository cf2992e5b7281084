/*
 * Default client event that carries a File and a java.security.Key, taken by the constructor in
 * that order and each exposed by a Lombok getter.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;

import java.io.File;
import java.security.Key;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class ClientEventSplitFileStarted implements IDefaultClientEvent {

	@Getter
	private File file;

	@Getter
	private Key accessKey;
}
