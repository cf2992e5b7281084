package com.dravanix.util;

import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ValidationUtil {

	/** local@domain.tld: no blanks, exactly one '@', and a dot in the domain. */
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");

	public static boolean isEmailValid(String address) {
		return address != null && EMAIL.matcher(address).matches();
	}

	/** A dataroom (share) name becomes a folder when synchronised, so it must be an allowed file name. */
	public static boolean dataroomContainsForbiddenChars(String name) {
		return !FileUtil.findFilenameAllowed(name).equals(name);
	}
}
