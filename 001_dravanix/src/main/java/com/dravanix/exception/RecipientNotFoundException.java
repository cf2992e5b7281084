/*
 * Checked exception that keeps the unknown address and names it in its message, e.g. "Recipient
 * [x] not found".
 */
package com.dravanix.exception;

import lombok.Getter;

@Getter
public class RecipientNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String address;

	public RecipientNotFoundException(String address) {
		super("Recipient [" + address + "] not found");
		this.address = address;
	}
}
