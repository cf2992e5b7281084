/*
 * Checked exception with message and cause constructors generated by Lombok.
 */
package com.dravanix.exception;

import lombok.experimental.StandardException;

@StandardException
public class ShareNameNotAllowedException extends Exception {
	private static final long serialVersionUID = 1L;
}
