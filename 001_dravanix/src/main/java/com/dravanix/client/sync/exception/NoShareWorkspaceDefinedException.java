/*
 * Unlike the sync failures it extends Exception directly, so a catch of SyncException does not
 * catch it.
 */
package com.dravanix.client.sync.exception;

public class NoShareWorkspaceDefinedException extends Exception {

	private static final long serialVersionUID = -5145463978598436599L;

	public NoShareWorkspaceDefinedException(String message) {
		super(message);
	}
	
}
