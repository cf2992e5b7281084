/*
 * Checked exception; Lombok generates its message and cause constructors.
 */
package com.dravanix.license;

import lombok.experimental.StandardException;

@StandardException
public class LicenseException extends Exception {
	private static final long serialVersionUID = 1L;
}
