/*
 * Checked sync failure holding the LocalFile that could not be deleted; Lombok generates its
 * one-argument constructor and getter.
 */
package com.dravanix.client.sync.exception;

import com.dravanix.client.sync.filesystem.LocalFile;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class DeleteFileSyncException extends SyncException {

	private static final long serialVersionUID = -9019208540958677621L;
	private LocalFile file;

}
