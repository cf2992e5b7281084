/*
 * Default client event that holds a file Path and a long total of bytes sent, taken by the
 * constructor in that order.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;

import java.nio.file.Path;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ClientEventUploadResumed implements IDefaultClientEvent {

	private Path file;
	private long totalBytesSent;

}
