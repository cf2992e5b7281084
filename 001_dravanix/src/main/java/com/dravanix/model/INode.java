package com.dravanix.model;

/** A node of a share tree: a share, a folder or a file. A share has no parent. */
public interface INode extends IEntity {

	String getName();

	void setName(String name);

	String getParentUuid();

	/** The path of the local file or folder the node was uploaded from, or null. */
	String getClientPath();

	int getState();
}
