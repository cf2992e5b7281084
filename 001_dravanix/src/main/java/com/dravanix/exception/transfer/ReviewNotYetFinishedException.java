/*
 * Checked exception that extends Exception directly, not TransferException.
 */
package com.dravanix.exception.transfer;

import lombok.experimental.StandardException;

@StandardException
public class ReviewNotYetFinishedException extends Exception {
	private static final long serialVersionUID = 1L;
}
