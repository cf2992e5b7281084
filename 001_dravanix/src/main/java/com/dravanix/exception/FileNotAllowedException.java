/*
 * Checked exception with constructors generated by Lombok for a message and a cause.
 */
package com.dravanix.exception;

import lombok.experimental.StandardException;

@StandardException
public class FileNotAllowedException extends Exception {
	private static final long serialVersionUID = 1L;
}
