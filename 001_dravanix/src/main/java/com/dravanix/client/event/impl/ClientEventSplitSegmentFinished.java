/*
 * Default client event with five fields, which Lombok's all-args constructor takes in declaration
 * order: original path, segment path, segment index, content hash, transfer hash.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;

import java.nio.file.Path;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class ClientEventSplitSegmentFinished implements IDefaultClientEvent {

	@Getter
	private Path originalFile;
	@Getter
	private Path segmentFile;
	@Getter
	private int segmentIndex;
	@Getter
	private String contentHash;
	@Getter
	private String transferHash;
}
