/*
 * Shortens a path for display to about a given length, keeping its first segment and its file name
 * and putting an ellipsis in the middle; shortenPath chooses the case and shortenMidPath cuts the
 * middle down to the remaining budget.
 */
package com.dravanix.client.sync.util;

import java.io.File;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

@UtilityClass
public class FileNameShortener {
	private static final String FILE_SEPARATOR = File.separator;
	private static final String ELLIPSIS = "...";
	public static String shortenPath(String path, int length) {
		if (path == null || path.length() <= length) {
			return path;
		}
		String[] fragments = path.split(Pattern.quote(FILE_SEPARATOR));
		// With no separator, or a name that leaves fewer than seven spare characters, only the
		// name is kept; 'report.txt' at length 8 becomes 'repor...'.
		if ((fragments[fragments.length - 1].length() + 7 > length || fragments.length == 1)) {
			if (fragments[fragments.length - 1].length() > length) {
				return fragments[fragments.length - 1].substring(0, Math.max(length - ELLIPSIS.length(), 0)) + ELLIPSIS;
			} else {
				return fragments[fragments.length - 1];
			}
		} else {
			String first = fragments[0];
			String last = fragments[fragments.length - 1];
			String mid = path.substring(first.length(), path.length() - last.length());
			if (mid.length() <= 5) {
				return (first + mid + last);
			}
			mid = shortenMidPath(mid, length - first.length() - last.length());
			return first + mid + last;
		}
	}
	private static String shortenMidPath(String mid, int len) {
		if (mid.length() <= 2) return mid;
		if (len < ELLIPSIS.length())
			len = ELLIPSIS.length();
		// The head gets the smaller half of what is left after the ellipsis: len 10 gives head 3
		// and tail 4, and each side keeps at least one character.
		int headLength = (len - ELLIPSIS.length()) / 2;
		int tailLength = len - ELLIPSIS.length() - headLength;
		headLength = headLength < 1 ? 1 : headLength;
		tailLength = tailLength < 1 ? 1 : tailLength;
		return (mid.substring(0, headLength) + ELLIPSIS + mid.substring(mid.length() - tailLength));
	}
}
