package com.dravanix.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.BooleanUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ConvertUtil {

	/** Reads "true"/"false" (also yes/no, on/off, case-insensitive); null or anything else gives the default. */
	public static boolean convertToBoolean(String value, boolean defaultValue) {
		return BooleanUtils.toBooleanDefaultIfNull(BooleanUtils.toBooleanObject(value), defaultValue);
	}
}
