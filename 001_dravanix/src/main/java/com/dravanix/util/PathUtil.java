package com.dravanix.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class PathUtil {

	/**
	 * Joins the parts with exactly one '/' between each two of them, e.g. {"http://h/", "/services/"} gives
	 * "http://h/services", or "http://h/services/" with a trailing slash.
	 */
	public static String mergePathParts(String[] parts, boolean trailingSlash) {
		StringBuilder path = new StringBuilder();
		for (String part : parts) {
			if (path.length() > 0) {
				path.append('/').append(StringUtils.stripStart(part, "/"));
			} else {
				path.append(part);
			}
			while (path.length() > 0 && path.charAt(path.length() - 1) == '/') {
				path.setLength(path.length() - 1);
			}
		}
		return trailingSlash ? path.append('/').toString() : path.toString();
	}
}
