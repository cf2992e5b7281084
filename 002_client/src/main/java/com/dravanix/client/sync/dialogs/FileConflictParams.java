/*
 * Holds one conflicting file's name with its local and remote sizes and modification times; Lombok
 * generates the accessors and an all-fields constructor.
 */
package com.dravanix.client.sync.dialogs;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class FileConflictParams implements Serializable {
	private static final long serialVersionUID = 1658287806908884568L;
	private String filename;
	private long sizeLocal;
	private long lastModifiedLocal;
	private long sizeRemote;
	private long lastModifiedRemote;
}
