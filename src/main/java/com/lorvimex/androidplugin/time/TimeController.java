/*
 * Reads the current time in the device's default time zone and returns single fields or formatted
 * strings. Each method builds its own Calendar, so reading hour, minute and second through
 * separate calls can straddle a boundary. getTime reads all of its fields from one Calendar
 * instead.
 */
package com.lorvimex.androidplugin.time;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TimeController {
	private Context context;
	public TimeController(Context mContext) {
		context = mContext;
	}
	// AM or Pm
	public String getAmOrPm() {
		// Calendar.AM_PM is 0 for AM and 1 for PM; anything that is not AM is reported as PM.
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		int timeType = cal.get(Calendar.AM_PM);
		if( timeType== Calendar.AM) {
			return "AM";
		} else {
			return "PM";
		}
	}

	// 年月日 時分秒
	public String getFormattedDateFromTimestamp(long timestamp) {
		Calendar cal=Calendar.getInstance(TimeZone.getDefault());
		cal.setTimeInMillis(timestamp);

		// The pattern gives 24-hour time with milliseconds in the default zone; a timestamp of 0
		// prints 1970-01-01 00:00:00.000 on a device set to UTC.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		return df.format(cal.getTime());
	}

	// 小時
	public String getHour() {
		Calendar cal=Calendar.getInstance(TimeZone.getDefault());
		// Calendar.HOUR is the 12-hour field, 0 to 11, so noon and midnight both give 0; pair it
		// with getAmOrPm to tell them apart.
		int hour = cal.get(Calendar.HOUR);//獲取小時
		return Integer.toString(hour);
	}

	// AM or Pm
	public int getIntAmOrPm() {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		int timeType = cal.get(Calendar.AM_PM);
		return  timeType;
	}

	// 小時
	public int getIntHour() {
		Calendar cal=Calendar.getInstance(TimeZone.getDefault());
		int hour = cal.get(Calendar.HOUR);//獲取小時
		return hour;
	}

	// 分鐘
	public int getIntMinute() {
		Calendar cal=Calendar.getInstance(TimeZone.getDefault());
		int minute = cal.get(Calendar.MINUTE);//獲取分鐘
		return minute;
	}
	// 秒鐘
	public int getIntSecond() {
		Calendar cal=Calendar.getInstance(TimeZone.getDefault());
		int second = cal.get(Calendar.SECOND);//獲取秒鐘
		return second;
	}



	// 分鐘
	public String getMinute() {
		Calendar cal=Calendar.getInstance(TimeZone.getDefault());
		int minute = cal.get(Calendar.MINUTE);//獲取分鐘
		return Integer.toString(minute);
	}

	// 秒鐘
	public String getSecond() {
		Calendar cal=Calendar.getInstance(TimeZone.getDefault());
		int second = cal.get(Calendar.SECOND);//獲取秒鐘
		return Integer.toString(second);
	}

	// 時分秒
	public String getTime() {
		Calendar cal=Calendar.getInstance(TimeZone.getDefault());
		int hour = cal.get(Calendar.HOUR);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int timeType = cal.get(Calendar.AM_PM);
		// Fields are not zero-padded: 3:05:07 in the afternoon returns "3:5:7 PM".
		if( timeType== Calendar.AM)
			return hour + ":" + minute +":"+ second +" AM";
		else
			return hour + ":" + minute +":"+ second +" PM";
	}

	public long getTimeRemaining(long endTime) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		// Milliseconds left until endTime; the result is negative once endTime has passed.
		return endTime - cal.getTimeInMillis();
	}
}
