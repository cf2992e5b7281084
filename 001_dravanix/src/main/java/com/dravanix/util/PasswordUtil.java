package com.dravanix.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class PasswordUtil {

	/** Cuts the password to the length, or pads it on the right with '0' up to it (a key must have an exact length). */
	public static String preparePasswordLength(String password, int length) {
		return StringUtils.rightPad(StringUtils.left(password, length), length, '0');
	}
}
