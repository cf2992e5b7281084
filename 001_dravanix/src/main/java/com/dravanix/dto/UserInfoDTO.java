/*
 * Serializable class with no fields, holding only its serial version.
 */
package com.dravanix.dto;

import java.io.Serializable;

public class UserInfoDTO implements Serializable {
	private static final long serialVersionUID = 1L;
}
