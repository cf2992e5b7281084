/*
 * Unchecked exception, so methods may throw it undeclared; Lombok builds its constructors.
 */
package com.dravanix.exception;

import lombok.experimental.StandardException;

@StandardException
public class RecipientNotAllowedException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
