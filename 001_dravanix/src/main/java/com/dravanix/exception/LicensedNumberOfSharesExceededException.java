/*
 * Checked exception; its message and cause constructors come from Lombok.
 */
package com.dravanix.exception;

import lombok.experimental.StandardException;

@StandardException
public class LicensedNumberOfSharesExceededException extends Exception {
	private static final long serialVersionUID = 1L;
}
