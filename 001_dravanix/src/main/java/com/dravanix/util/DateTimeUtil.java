package com.dravanix.util;

import java.text.DateFormat;
import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.time.FastDateFormat;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class DateTimeUtil {

	public static long daysToMillis(int days) {
		return TimeUnit.DAYS.toMillis(days);
	}

	/** Whole days, rounded down: 604800000 ms gives 7. */
	public static int millisToDays(long millis) {
		return (int) TimeUnit.MILLISECONDS.toDays(millis);
	}

	/** Date and time of the timestamp in the default locale's medium date and short time format. */
	public static String getDateTime(long timestamp) {
		return FastDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(timestamp);
	}
}
