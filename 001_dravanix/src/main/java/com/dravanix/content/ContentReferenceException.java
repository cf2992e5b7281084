/*
 * Checked exception that the ContentReferenceResolver methods declare for a reference that cannot
 * be opened; it may carry a cause.
 */
package com.dravanix.content;

public class ContentReferenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContentReferenceException(String message) {
		super(message);
	}

	public ContentReferenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
