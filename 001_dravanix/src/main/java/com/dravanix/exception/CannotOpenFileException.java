/*
 * Checked exception that keeps the node that could not be opened, next to its message.
 */
package com.dravanix.exception;

import com.dravanix.model.INode;

import lombok.Getter;

@Getter
public class CannotOpenFileException extends Exception {
	private static final long serialVersionUID = 1L;

	private final INode node;

	public CannotOpenFileException(String message, INode node) {
		super(message);
		this.node = node;
	}
}
