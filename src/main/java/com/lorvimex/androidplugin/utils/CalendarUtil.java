package com.lorvimex.androidplugin.utils;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarUtil {
	/**
	 * Get Calendar alarm
	 * @param hour   : hour
	 * @param minute : minute
	 * @param second : second
	 * @param amPm   : Am(0) or Pm(1)
	 * @return
	 */
	public static Calendar getCalendarAlarm(int hour, int minute, int second, int amPm) {
		
		// now is taken before cal so it can serve as the reference for pushing the alarm to
		// tomorrow.
		Calendar now = Calendar.getInstance(TimeZone.getDefault());
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.setTimeInMillis(System.currentTimeMillis());

		TimeZone.getDefault().getDisplayName();
		
		// Order matters. Above 24 becomes 1, then 12 and above drop by 12 (13 gives 1), and
		// negatives become 1. Minutes and seconds above 59 become 59; negatives become 1.
		if(hour > 24) hour = 1;
		if(hour >= 12) hour = hour - 12;
		if(hour <= -1) hour = 1;
		if(minute > 59) minute = 59;
		if(minute < 0) minute = 1;
		if(second > 59) second = 59;
		if(second < 0) second = 1;
		
		// HOUR is the 12-hour field; AM_PM below selects the half of the day.
		cal.set(Calendar.HOUR, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		
		if(amPm == Calendar.PM) cal.set(Calendar.AM_PM, Calendar.PM);
		else cal.set(Calendar.AM_PM, Calendar.AM);
		
		// A time not later than now is moved to the next day, so an alarm whose time has already
		// passed today fires tomorrow.
		if(cal.compareTo(now) <= 0) cal.add(Calendar.DAY_OF_MONTH, 1);

		return cal;
	}
	
	/**
	 * Get milli second alarm
	 * @param h   : hour
	 * @param m   : minute
	 * @param s   : second
	 * @param amPm: Am(0) or Pm(1)
	 * @return
	 */
	public static long getMilliSeconds(int h, int m, int s, int amPm) {
		// Hours above 23 or below 0 become 1, and 12 and above drop by 12 (12 PM is noon). Minutes
		// and seconds above 59 become 59; negatives become 1.
		if(h > 23) h = 1;
		if(h >= 12) h = h - 12;
		if(h <= -1) h = 1;
		if(m > 59) m = 59;
		if(m < 0) m = 1;
		if(s > 59) s = 59;
		if(s < 0) s = 1;
		
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		// HOUR is the 12-hour field, so AM_PM below selects the half of the day.
		calendar.set(Calendar.HOUR, h);
		calendar.set(Calendar.MINUTE, m);
		calendar.set(Calendar.SECOND, s);
		
		if(amPm == Calendar.PM) calendar.set(Calendar.AM_PM, Calendar.PM);
		else calendar.set(Calendar.AM_PM, Calendar.AM);
		
		return calendar.getTimeInMillis();
	}

	/**
	 * Get milli second alarm after day
	 * @param day : the day need to add
	 * @param h   : hour
	 * @param m   : minute
	 * @param s   : second
	 * @param amPm: Am(0) or Pm(1)
	 * @return
	 */
	public static long getMilliSecondsAfterDay(int day, int h, int m, int s, int amPm) {
		if(h > 23) h = 1;
		if(h >= 12) h = h - 12;
		if(h <= -1) h = 1;
		if(m > 59) m = 59;
		if(m < 0) m = 1;
		if(s > 59) s = 59;
		if(s < 0) s = 1;
		
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		// The day offset is applied first, then the time of day is set on that day.
		calendar.add(Calendar.DAY_OF_MONTH, day);
		// HOUR is the 12-hour field, so AM_PM below selects the half of the day.
		calendar.set(Calendar.HOUR, h);
		calendar.set(Calendar.MINUTE, m);
		calendar.set(Calendar.SECOND, s);
		
		if(amPm == Calendar.PM) calendar.set(Calendar.AM_PM, Calendar.PM);
		else calendar.set(Calendar.AM_PM, Calendar.AM);
		
		return calendar.getTimeInMillis();
	}

	/**
	 * Get milli second alarm for one time
	 * @param year        : years to add
	 * @param month       : months to add
	 * @param weekOfMonth : weeks to add
	 * @param dayOfMonth  : days to add
	 * @param h           : hours to add
	 * @param m           : minutes to add
	 * @param s           : seconds to add
	 * @return
	 */
	public static long getMilliSecondsLongTime(int year, int month, int weekOfMonth, int dayOfMonth, int h,
			int m, int s) {
		
		// All values are offsets added to the current time, largest unit first.
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.add(Calendar.YEAR, year);
		calendar.add(Calendar.MONTH, month);
		calendar.add(Calendar.WEEK_OF_MONTH, weekOfMonth);
		calendar.add(Calendar.DAY_OF_MONTH, dayOfMonth);
		calendar.add(Calendar.HOUR, h);
		calendar.add(Calendar.MINUTE, m);
		calendar.add(Calendar.SECOND, s);
		
		return calendar.getTimeInMillis();
	}

    /**
	 * Get milli second alarm by set date
	 * @param day : the number of days to subtract
	 * @param h   : hour
	 * @param m   : minute
	 * @param s   : second
	 * @param amPm: Am(0) or Pm(1)
	 * @return
	 */
	public static long getMilliSecondsSetDate(int day, int year, int month, int dayOfMonth, int h, int m, int s, int amPm) {
		if(h > 23) h = 1;
		if(h >= 12) h = h - 12;
		if(h <= -1) h = 1;
		if(m > 59) m = 59;
		if(m < 0) m = 1;
		if(s > 59) s = 59;
		if(s < 0) s = 1;
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		// Calendar months are zero-based, so 0 is January.
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		// HOUR is the 12-hour field, so AM_PM below selects the half of the day.
		calendar.set(Calendar.HOUR, h);
		calendar.set(Calendar.MINUTE, m);
		calendar.set(Calendar.SECOND, s);
		
		if(amPm == Calendar.PM) calendar.set(Calendar.AM_PM, Calendar.PM);
		else calendar.set(Calendar.AM_PM, Calendar.AM);
		
		// Days are subtracted as fixed 86,400,000 ms blocks, e.g. day 2 is 172,800,000 ms earlier,
		// not calendar days.
		return calendar.getTimeInMillis() - day * 86400000L;
	}
	/**
	 * Get milli second alarm after number of time
	 * @param day
	 * @param hour
	 * @param minute
	 * @param second
	 * @return
	 */
	public static long getMilliSecondsShortTime(int day, int hour, int minute, int second) {
		// All values are offsets added to the current time.
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.add(Calendar.DAY_OF_MONTH, day);
		calendar.add(Calendar.HOUR, hour);
		calendar.add(Calendar.MINUTE, minute);
		calendar.add(Calendar.SECOND, second);
		
		return calendar.getTimeInMillis();
	}
	
}
