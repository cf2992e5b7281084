/*
 * Checked base exception that several transfer exceptions extend; Lombok generates its
 * constructors.
 */
package com.dravanix.exception.transfer;

import lombok.experimental.StandardException;

@StandardException
public class TransferException extends Exception {
	private static final long serialVersionUID = 1L;
}
