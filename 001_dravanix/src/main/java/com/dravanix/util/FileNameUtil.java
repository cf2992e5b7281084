package com.dravanix.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class FileNameUtil {

	/** Abbreviates base name and extension of a file name to the given lengths and joins them with a dot. */
	public static String truncate(final String filename, final int baseLen, final int extLen) {
		String truncatedName = "";
		if (StringUtils.isNotEmpty(filename)) {
			String truncatedBasename = "";
			String truncatedExtension = "";
			if (baseLen > 0) {
				// The ellipsis counts toward the length. For example, base "quarterly-report" with
				// length 10 gives "quarter...".
				truncatedBasename = StringUtils.abbreviate(FilenameUtils.getBaseName(filename), baseLen);
			}
			if (extLen > 0) {
				truncatedExtension = StringUtils.abbreviate(FilenameUtils.getExtension(filename), extLen);
			}
			// The dot is always added. For example, "readme" gives "readme.", and baseLen 0 with
			// "a.pdf" gives ".pdf".
			truncatedName = truncatedBasename + "." + truncatedExtension;
		}
		return truncatedName;
	}
}
