package com.dravanix.dto;

import com.dravanix.model.INode;

import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Common fields of the node DTOs; equal by uuid. */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public abstract class NodeDTO implements INode {
	private static final long serialVersionUID = 1L;

	@EqualsAndHashCode.Include
	private String uuid;
	private String name;
	private String parentUuid;
	private String clientPath;
	private int state;

	protected NodeDTO(String name, String clientPath) {
		this.name = name;
		this.clientPath = clientPath;
	}

	/** The local file the node was uploaded from, or null. */
	public Path getClientFile() {
		return clientPath == null ? null : Paths.get(clientPath);
	}

	/** The name, which the share tree shows. */
	@Override
	public String toString() {
		return name;
	}
}
