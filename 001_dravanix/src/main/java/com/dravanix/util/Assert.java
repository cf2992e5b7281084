/*
 * Static precondition checks for arguments. Every check is reduced to one boolean and passed to
 * isTrue, which returns quietly when it holds and otherwise throws with the caller's message.
 */
package com.dravanix.util;

import java.util.Collection;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Argument checks; each failing check throws an {@link IllegalArgumentException} with the given message.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class Assert {

	public static void notNull(Object object, String message) {
		isTrue(object != null, message);
	}

	public static void notNullOrEmpty(CharSequence text, String message) {
		// StringUtils.isNotEmpty fails null and "" but lets whitespace-only text such as " " pass.
		isTrue(StringUtils.isNotEmpty(text), message);
	}

	public static void notNullOrEmpty(Collection<?> collection, String message) {
		isTrue(collection != null && !collection.isEmpty(), message);
	}

	/**
	 * Zero passes; only values below zero fail.
	 */
	public static void notNegative(long value, String message) {
		isTrue(value >= 0, message);
	}

	public static void isFalse(boolean expression, String message) {
		isTrue(!expression, message);
	}

	public static void isTrue(boolean expression, String message) {
		if (!expression) {
			throw new IllegalArgumentException(message);
		}
	}
}
