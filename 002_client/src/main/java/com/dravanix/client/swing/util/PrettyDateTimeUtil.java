package com.dravanix.client.swing.util;

import com.dravanix.client.Messages;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 * Utility Class which contains several methods to neatly format time periods.
 */
@Log4j2
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class PrettyDateTimeUtil {

	public final static long ONE_SEC = 1000;
	public final static long ONE_MIN = ONE_SEC * 60;
	public final static long ONE_HOUR = ONE_MIN * 60;
	public final static long ONE_DAY = ONE_HOUR * 24;
	public final static long ONE_WEEK = ONE_DAY * 7;
	/**
	 * A year is taken as exactly 365 days, ignoring leap days.
	 */
	public final static long ONE_YEAR = ONE_DAY * 365;

	/**
	 * Returns a neat formated String describing the remaining time (in
	 * milliseconds) in the two largest units, e.g. X Days, X Hours.
	 * 
	 * @param leftMS
	 *          remaining time in milliseconds
	 * @return pretty formatted String describing the remaining time
	 */
	public static String getPrettyTime(long leftMS) {
		long days, hours, min, sec;

		// Zero or negative input returns this fixed text rather than a Messages label.
		if(leftMS <= 0) {
			return "some seconds";
		}

		try {
			if(leftMS >= ONE_DAY) {
				// days
				days = leftMS / ONE_DAY;

				// Only the two largest units are shown and the rest is truncated. For example,
				// 90,061,000 ms is 1 day and 3,661,000 ms, which gives 1 day, 1 hour.
				hours = (leftMS - (ONE_DAY * days)) / ONE_HOUR;

				return days + " " + Messages.LBL_DAYS + ", " + hours + " " + Messages.LBL_HOURS;
			}

			if(leftMS >= ONE_HOUR) {
				// hours

				hours = leftMS / ONE_HOUR;
				min = (leftMS - (ONE_HOUR * hours)) / ONE_MIN;

				return hours + " " + Messages.LBL_HOURS + ", " + min + " " + Messages.LBL_MINUTES;
			}

			if(leftMS >= ONE_MIN) {
				// minutes

				min = leftMS / ONE_MIN;
				sec = (leftMS - (ONE_MIN * min)) / ONE_SEC;

				return min + " " + Messages.LBL_MINUTES + ", " + sec + " " + Messages.LBL_SECONDS;
			}

			// seconds

			sec = leftMS / ONE_SEC;
			// Input under 1000 ms gives 0 seconds.
			return sec + " " + Messages.LBL_SECONDS;
		} catch(Exception e) {
			log.error("overflow while trying to get a pretty time", e);
			return "N/A (ERROR)";
		}
	}
}
