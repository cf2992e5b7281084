/*
 * Serializable class with no fields or behaviour of its own.
 */
package com.dravanix.license;

import java.io.Serializable;

public class License implements Serializable {
	private static final long serialVersionUID = 1L;
}
