/*
 * A DownloadException subtype, so any catch of DownloadException also catches it.
 */
package com.dravanix.exception;

import lombok.experimental.StandardException;

@StandardException
public class DisclaimerNotAcceptedException extends DownloadException {
	private static final long serialVersionUID = 1L;
}
