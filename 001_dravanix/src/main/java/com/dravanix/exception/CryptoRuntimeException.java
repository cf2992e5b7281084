/*
 * Unchecked exception, so callers need not declare it; Lombok supplies its constructors.
 */
package com.dravanix.exception;

import lombok.experimental.StandardException;

@StandardException
public class CryptoRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
