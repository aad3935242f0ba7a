/*
 * Turns millisecond timestamps into formatted or relative text, splits second counts into
 * countdown parts, and finds a month's length. MINUTE, HOUR and DAY are longs, so 30 * DAY is
 * computed without int overflow.
 */
package com.dream.smartcommunity.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time helpers for the screens.
 */
public class TimeUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Formats a timestamp in milliseconds with the pattern, e.g. "yyyy-MM-dd HH:mm".
	 */
	public static String longToString(long timeMillis, String pattern) {
		// A new formatter is made on every call, using the default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date(timeMillis));
	}

	/**
	 * Describes a past timestamp (milliseconds) relative to now: 刚刚, N分钟前, N小时前, N天前, and the
	 * date once it is 30 days or more ago.
	 */
	public static String getDescriptionTimeFromTimestamp(long timeMillis) {
		// A future timestamp gives a negative difference and so falls into 刚刚. The divisions
		// truncate: 90 minutes is 5,400,000 ms, which is under DAY, and 5,400,000 / HOUR gives
		// 1小时前.
		long between = System.currentTimeMillis() - timeMillis;
		if (between < MINUTE) {
			return "刚刚";
		} else if (between < HOUR) {
			return between / MINUTE + "分钟前";
		} else if (between < DAY) {
			return between / HOUR + "小时前";
		} else if (between < 30 * DAY) {
			return between / DAY + "天前";
		}
		return longToString(timeMillis, "yyyy-MM-dd");
	}

	/**
	 * Time left from now to end, both in seconds, as {hours, minutes, seconds}. All zero once end
	 * has passed.
	 */
	public static long[] getTimeBetween(long now, long end) {
		long between = end - now;
		if (between < 0) {
			between = 0;
		}
		// With 3725 seconds left: 3725 / 3600 = 1 hour, 125 / 60 = 2 minutes, 3725 % 60 = 5
		// seconds. Hours are not capped at 24.
		return new long[] { between / 3600, between % 3600 / 60, between % 60 };
	}

	/**
	 * Time left from now to end, both in seconds, as {days, hours, minutes, seconds}. All zero once
	 * end has passed.
	 */
	public static long[] getTimeBetween2(long now, long end) {
		long between = end - now;
		if (between < 0) {
			between = 0;
		}
		// For 90061 seconds: 90061 / 86400 = 1 day, 3661 / 3600 = 1 hour, 61 / 60 = 1 minute, and
		// 1 second.
		return new long[] { between / 86400, between % 86400 / 3600, between % 3600 / 60, between % 60 };
	}

	/**
	 * Number of days in the month (1 to 12) of the year. Month 0 falls back to December of the
	 * year before, which has as many days as January.
	 */
	public static int getDaysOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time, so only the year, month and day set next count. month - 1
		// is needed because Calendar counts months from 0, and the lenient default rolls month 13
		// into January of the next year.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
