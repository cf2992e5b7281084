package com.dravanix.util;

import java.util.Collection;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class StringUtil {

	/** Line feed as it is written in a start parameter, where a real one cannot be passed. */
	public static final String ALTERNATIVE_LINE_FEED = "\\n";

	/** Joins the values with the separator; null gives an empty string. */
	public static String concat(Collection<?> values, String separator) {
		return values == null ? "" : StringUtils.join(values, separator);
	}

	/** Cuts the suffix off the end of the text, if it ends with it. */
	public static String removeSuffix(String text, String suffix) {
		return StringUtils.removeEnd(text, suffix);
	}

	/** Turns each alternative line feed (the two characters backslash and n) into a real line feed. */
	public static String replaceAlternativeLineFeed(String text) {
		return StringUtils.replace(text, ALTERNATIVE_LINE_FEED, "\n");
	}
}
