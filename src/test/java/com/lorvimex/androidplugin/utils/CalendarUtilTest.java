/*
 * Checks CalendarUtil's alarm times. getCalendarAlarm clamps out-of-range hour, minute and second
 * fields and moves a time already passed to the next day. The millisecond helpers place a 12-hour
 * clock time in the AM or PM half named by their last flag, with 12 meaning noon or midnight. The
 * day-time checks run in two zones, so the current half of the day differs between the runs.
 */
package com.lorvimex.androidplugin.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {

	/**
	 * Compares the 12-hour fields, so hour 1 with PM is 13:00.
	 */
	private static void assertClock(Calendar c, int hour, int minute, int second, int amPm) {
		assertEquals(hour, c.get(Calendar.HOUR));
		assertEquals(minute, c.get(Calendar.MINUTE));
		assertEquals(second, c.get(Calendar.SECOND));
		assertEquals(amPm, c.get(Calendar.AM_PM));
	}

	/** The alarm for the clock fields of when; the result's milliseconds are the current ones. */
	private static long alarmAt(Calendar when) {
		// Divided by 1000 to compare whole seconds, since the result keeps the current
		// milliseconds.
		return CalendarUtil.getCalendarAlarm(when.get(Calendar.HOUR), when.get(Calendar.MINUTE),
				when.get(Calendar.SECOND), when.get(Calendar.AM_PM)).getTimeInMillis() / 1000;
	}

	@Test
	public void clampsFieldsAndPushesPassedTimesToTheNextDay() {
		// As asserted across these three calls: hours 13, 25 and -3 all become 1; minute 75
		// becomes 59 and -1 becomes 1; second -5 becomes 1 and 99 becomes 59.
		assertClock(CalendarUtil.getCalendarAlarm(13, 75, -5, 1), 1, 59, 1, Calendar.PM);
		assertClock(CalendarUtil.getCalendarAlarm(25, -1, 99, 0), 1, 1, 59, Calendar.AM);
		assertClock(CalendarUtil.getCalendarAlarm(-3, 0, 0, 1), 1, 0, 0, Calendar.PM);

		Calendar later = Calendar.getInstance();
		later.add(Calendar.MINUTE, 1);
		// A time one minute ahead stays on today.
		assertEquals(later.getTimeInMillis() / 1000, alarmAt(later));

		Calendar passed = Calendar.getInstance();
		passed.add(Calendar.MINUTE, -1);
		long alarm = alarmAt(passed);
		// A time one minute gone is pushed a day ahead, so the same calendar is moved by one day
		// before comparing.
		passed.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(passed.getTimeInMillis() / 1000, alarm);
	}

	/** Run in two zones twelve hours apart, so the device's clock is once in the morning and once in the afternoon. */
	@Test
	public void dayTimesTakeTheGivenHourInTheGivenHalfOfTheDay() {
		// Saved and restored in finally so the changed default zone cannot leak into later tests
		// in the same run.
		TimeZone zone = TimeZone.getDefault();
		try {
			for (String clock : new String[] { "GMT+00:00", "GMT+12:00" }) {
				TimeZone.setDefault(TimeZone.getTimeZone(clock));
				dayTimes();
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private static void dayTimes() {
		Calendar c = Calendar.getInstance();
		// Hour 3 with flag 1 reads as 15 in the 24-hour field: flag 1 is PM.
		c.setTimeInMillis(CalendarUtil.getMilliSeconds(3, 20, 10, 1));
		assertEquals(15, c.get(Calendar.HOUR_OF_DAY));
		// Two days ahead at 9:05 with flag 0, which is AM.
		c.setTimeInMillis(CalendarUtil.getMilliSecondsAfterDay(2, 9, 5, 0, 0));
		assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, c.get(Calendar.MINUTE));
		// Year 2030, Calendar month 0 (January), day 15, at 4 with the PM flag, which gives 16:00.
		c.setTimeInMillis(CalendarUtil.getMilliSecondsSetDate(0, 2030, 0, 15, 4, 0, 0, 1));
		assertEquals(16, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, c.get(Calendar.DAY_OF_MONTH));

		// 12 PM is noon and 12 AM midnight, on the same day.
		c.setTimeInMillis(CalendarUtil.getMilliSeconds(12, 30, 0, 1));
		assertEquals(12, c.get(Calendar.HOUR_OF_DAY));
		// 12 with the AM flag gives hour 0 on the 15th itself, not the next day.
		c.setTimeInMillis(CalendarUtil.getMilliSecondsSetDate(0, 2030, 0, 15, 12, 0, 0, 0));
		assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, c.get(Calendar.DAY_OF_MONTH));
		Calendar inTwoDays = Calendar.getInstance();
		inTwoDays.add(Calendar.DAY_OF_MONTH, 2);
		c.setTimeInMillis(CalendarUtil.getMilliSecondsAfterDay(2, 12, 30, 0, 1));
		assertEquals(12, c.get(Calendar.HOUR_OF_DAY));
		// Day of year is compared with a calendar two days from now, so the noon flag does not
		// move the day.
		assertEquals(inTwoDays.get(Calendar.DAY_OF_YEAR), c.get(Calendar.DAY_OF_YEAR));
	}
}
