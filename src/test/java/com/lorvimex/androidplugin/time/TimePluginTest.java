/*
 * Checks the time plug-in's getters against Calendar within one second: AM/PM, 12-hour hour,
 * minute and second as both strings and ints, plus the combined time string. It also checks the
 * date format TimeController gives for a fixed timestamp.
 */
package com.lorvimex.androidplugin.time;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimePluginTest {

	@Test
	public void gettersReadTheClock() {
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		new TimePlugin();
		TimePlugin.SetDebug(0);

		// The clock is held fixed by reading it around the getters until both reads fall in one second.
		Calendar now;
		Object[] got;
		do {
			now = Calendar.getInstance();
			got = new Object[] { TimePlugin.getAmOrPm(), TimePlugin.getHour(), TimePlugin.getMinute(), TimePlugin.getSecond(),
					TimePlugin.getIntAmOrPm(), TimePlugin.getIntHour(), TimePlugin.getIntMinute(), TimePlugin.getIntSec(), TimePlugin.getTime() };
		} while (Calendar.getInstance().getTimeInMillis() / 1000 != now.getTimeInMillis() / 1000);

		// Calendar.HOUR is the 12-hour field, 0 to 11, so noon reads as 0 PM; nothing is
		// zero-padded, giving for example "3:5:9 PM".
		int amPm = now.get(Calendar.AM_PM), h = now.get(Calendar.HOUR), m = now.get(Calendar.MINUTE), s = now.get(Calendar.SECOND);
		String ap = amPm == Calendar.AM ? "AM" : "PM";
		assertArrayEquals(new Object[] { ap, "" + h, "" + m, "" + s, amPm, h, m, s, h + ":" + m + ":" + s + " " + ap }, got);

		// SQLTest logs stored times through this: 2001-02-03 12:00:00.123 UTC, a date in every zone.
		String formatted = new TimeController(UnityPlayer.currentActivity).getFormattedDateFromTimestamp(981201600123L);
		// Depending on the zone, the local day is the 2nd, 3rd or 4th and the hour varies, so the
		// pattern fixes only the date form and ":00:00.123".
		assertTrue(formatted, formatted.matches("2001-02-0[234] \\d\\d:00:00\\.123"));
	}
}
