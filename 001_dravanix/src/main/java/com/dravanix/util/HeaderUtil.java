package com.dravanix.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class HeaderUtil {

	/** E.g. "DRAVANIX Client Library/1.2.0 (build 345)". */
	public static String createUserAgentName(String version, String build, String agent) {
		return agent + "/" + version + " (build " + build + ")";
	}

	/** The media type of a Content-Type value without its parameters, in lower case: "Text/Plain; charset=UTF-8" gives "text/plain". */
	public static String getMediaType(String contentType) {
		return StringUtils.lowerCase(StringUtils.trim(StringUtils.substringBefore(contentType, ";")));
	}
}
