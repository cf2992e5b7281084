package com.dravanix.client.sync.status;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A mapping of a file or a folder for the properties file
 */
@Getter
@Setter
public class SyncDataEntry implements Serializable{
	
	/**
	 * Entries are saved as Serializable values. Changing this id makes previously stored entries
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -5390677684216280457L;

	/**
	 * Type of the item
	 */
	public enum Type {
		FILE,
		DIRECTORY
	}
	
	/**
	 * Remote uuid of current file
	 */
	private String uuid;
	
	/**
	 * Relative path of the current file
	 */
	private String relativePath;
	
	/**
	 * Type of the current element
	 */
	private Type type;
	
	/**
	 * Last modification date of the entry
	 */
	private long lastModified;
	
	/**
	 * Size of the file
	 */
	private long fileSize;	
	
	/**
	 * The share root uses the share uuid, the separator as its path, and zero size and time.
	 */
	public SyncDataEntry(String uuid, String relativePath, Type type, long lastModified, long fileSize) {		
		this.uuid = uuid;
		this.relativePath = relativePath;
		this.type = type;
		this.lastModified = lastModified;
		this.fileSize = fileSize;
	}

	@Override
	public String toString() {
		return this.relativePath;
	}
}
