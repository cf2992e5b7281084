package com.dravanix.util;

import java.util.ResourceBundle;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ResourceUtil {

	/**
	 * The text for the key. Since Java 9 properties bundles are read as UTF-8 (ISO-8859-1 only as fallback), so the
	 * value needs no re-decoding; a missing key throws a MissingResourceException.
	 */
	public static String getUtf8StringFromResourceBundle(String key, ResourceBundle bundle) {
		return bundle.getString(key);
	}
}
