/*
 * Default client event that carries one File, set by the Lombok all-args constructor and read
 * through its getter.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;

import java.io.File;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class ClientEventSplitFileFinished implements IDefaultClientEvent {
	@Getter
	private File file;
}
