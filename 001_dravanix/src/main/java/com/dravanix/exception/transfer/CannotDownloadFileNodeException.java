/*
 * A TransferException subtype, so handlers that catch the base TransferException also catch it.
 */
package com.dravanix.exception.transfer;

import lombok.experimental.StandardException;

@StandardException
public class CannotDownloadFileNodeException extends TransferException {
	private static final long serialVersionUID = 1L;
}
