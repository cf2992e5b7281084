/*
 * A TransferException subtype; its message and cause constructors are generated by Lombok.
 */
package com.dravanix.exception.transfer;

import lombok.experimental.StandardException;

@StandardException
public class TransferAuthorizationFailedException extends TransferException {
	private static final long serialVersionUID = 1L;
}
