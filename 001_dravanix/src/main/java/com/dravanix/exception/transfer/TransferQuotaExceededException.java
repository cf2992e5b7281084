/*
 * Reports a transfer that is larger than the allowed quota, keeping both byte counts and giving
 * each back formatted through FileUtil.bytesToString.
 */
package com.dravanix.exception.transfer;

import com.dravanix.util.FileUtil;

import lombok.Getter;

@Getter
public class TransferQuotaExceededException extends TransferException {
	private static final long serialVersionUID = 1L;

	private final long requiredTransferBytes;
	private final long allowedQuotaBytes;

	public TransferQuotaExceededException(long requiredTransferBytes, long allowedQuotaBytes) {
		// The raw counts go into the message, e.g. 5000 and 4096 give "Transfer of 5000 bytes
		// exceeds the quota of 4096 bytes".
		super("Transfer of " + requiredTransferBytes + " bytes exceeds the quota of " + allowedQuotaBytes + " bytes");
		this.requiredTransferBytes = requiredTransferBytes;
		this.allowedQuotaBytes = allowedQuotaBytes;
	}

	/**
	 * Formats only when called; the stored counts stay raw longs.
	 */
	public String getRequiredTransferBytesFormatted() {
		return FileUtil.bytesToString(requiredTransferBytes);
	}

	public String getAllowedQuotaBytesFormatted() {
		return FileUtil.bytesToString(allowedQuotaBytes);
	}
}
