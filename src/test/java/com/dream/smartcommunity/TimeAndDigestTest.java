/*
 * Pins down Utils.getMD5 (lowercase hex, empty for null) and TimeUtil's span splitting, relative
 * past-time text and month lengths, each against fixed expected values.
 */
package com.dream.smartcommunity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dream.smartcommunity.net.Utils;
import com.dream.smartcommunity.utils.TimeUtil;

import org.junit.Test;

/** The MD5 that WrapperInterFace sends for a password, and the time rules the screens show. */
public class TimeAndDigestTest {

	@Test
	public void md5IsLowercaseHexWithLeadingZeros() {
		// The digest of "a" begins with a zero, so a conversion that dropped leading zeros would
		// give only 31 digits and fail here.
		assertEquals("0cc175b9c0f1b6a831c399e269772661", Utils.getMD5("a"));
		assertEquals("", Utils.getMD5(null));
	}

	@Test
	public void countdownStopsAtZeroAndSplitsDays() {
		// The arguments are seconds: 26*3600+65 = 93665 s is 26 h, 1 min, 5 s, and getTimeBetween2
		// moves whole days out, giving 1 day, 2 h, 1 min, 5 s.
		assertArrayEquals(new long[] { 26, 1, 5 }, TimeUtil.getTimeBetween(1000, 1000 + 26 * 3600 + 65));
		assertArrayEquals(new long[] { 1, 2, 1, 5 }, TimeUtil.getTimeBetween2(1000, 1000 + 26 * 3600 + 65));
		assertArrayEquals(new long[] { 0, 0, 0 }, TimeUtil.getTimeBetween(2000, 1000));
	}

	@Test
	public void pastTimesReadRelativeUntilAMonth() {
		long now = System.currentTimeMillis();
		assertEquals("刚刚", TimeUtil.getDescriptionTimeFromTimestamp(now - 10 * 1000));
		// The extra 500 ms keeps the gap just over five whole minutes, so the expected count is
		// still 5.
		assertEquals("5分钟前", TimeUtil.getDescriptionTimeFromTimestamp(now - 5 * 60 * 1000 - 500));
		assertEquals("3天前", TimeUtil.getDescriptionTimeFromTimestamp(now - 3 * 86400 * 1000L - 500));
		long old = now - 40 * 86400 * 1000L;
		// Forty days is past the relative range, so the plain yyyy-MM-dd date is expected.
		assertEquals(TimeUtil.longToString(old, "yyyy-MM-dd"), TimeUtil.getDescriptionTimeFromTimestamp(old));
	}

	@Test
	public void daysOfMonthFollowLeapYears() {
		assertEquals(29, TimeUtil.getDaysOfMonth(2024, 2));
		assertEquals(28, TimeUtil.getDaysOfMonth(2023, 2));
		assertEquals(31, TimeUtil.getDaysOfMonth(2023, 12));
	}
}
