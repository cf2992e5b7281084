/*
 * Base checked exception for sync failures; subclasses supply a message, a cause or both, and the
 * two-argument form accepts only an Exception as cause.
 */
package com.dravanix.client.sync.exception;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class SyncException extends Exception {

	private static final long serialVersionUID = 1889055206039828334L;

	public SyncException(String message) {
		super(message);
	}
	
	public SyncException(String message, Exception cause) {
		super(message, cause);
	}
	
	public SyncException(Throwable cause) {
		super(cause);
	}
	
}
