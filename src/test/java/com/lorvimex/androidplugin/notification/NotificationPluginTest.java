/*
 * Drives the notification plug-in through a full cycle under Robolectric. Attaching a listener
 * reports readiness. Each schedule call leaves an RTC_WAKEUP alarm keyed by its request code,
 * which alarm finds among the shadow AlarmManager's alarms and assertAt compares with the time
 * CalendarUtil computes from the same arguments. The test then fires one alarm's broadcast into
 * NotificationPublisher by hand, loads the stored codes, cancels one alarm and clears the rest.
 * Finally it reopens the activity from the posted notification's content intent and checks that
 * the plug-in reports it was opened that way. loaded collects every listener callback in order.
 */
package com.lorvimex.androidplugin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lorvimex.androidplugin.utils.CalendarUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationPluginTest {

	/**
	 * Listener results in arrival order; index 0 and 1 are the two load results once "ready" is
	 * removed.
	 */
	private final List<String> loaded = new ArrayList<String>();

	/**
	 * Matches on the PendingIntent's request code, which is the id passed to each schedule call,
	 * and returns null when no alarm carries that code; that null is how cancellation is checked.
	 */
	private ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			if (shadowOf(a.operation).getRequestCode() == requestCode) return a;
		return null;
	}

	/** Scheduled for the expected time; clock-set times keep the current milliseconds, offsets the calls' gap. */
	private void assertAt(int requestCode, long expected, long interval) {
		ShadowAlarmManager.ScheduledAlarm a = alarm(requestCode);
		assertEquals(AlarmManager.RTC_WAKEUP, a.type);
		// Allows under a second of drift. For the delay alarm, the expected time is read after the
		// call returns, so, for example, a trigger at now+5000 read a few milliseconds earlier
		// still passes.
		assertTrue("request " + requestCode, Math.abs(expected - a.triggerAtTime) < 1000);
		// Zero for one-shot alarms; only the every-day alarm repeats, at INTERVAL_DAY.
		assertEquals(interval, a.interval);
	}

	/** The game's calls follow init at once, with no turn of the main looper between. */
	private void start() {
		new NotificationPlugin();
		NotificationPlugin.SetDebug(0);
		NotificationPlugin.init();
	}

	@Test
	public void schedulesPublishesLoadsAndCancelsNotifications() {
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		start();
		NotificationPlugin.setNotificationCallbackListener(new INotificationCallback() {
			public void NotificationReady() { loaded.add("ready"); }
			public void NotificationLoadComplete(String notifications) { loaded.add(notifications); }
			public void NotificationLoadFail() { loaded.add("fail"); }
		});
		// Setting the listener alone delivers NotificationReady, with no looper turn; removing it
		// leaves index 0 for the first load result.
		assertEquals("ready", loaded.remove(0));

		NotificationPlugin.scheduleNotification("Delay", "msg", "ticker", 5000, true, true, 1);
		assertAt(1, System.currentTimeMillis() + 5000, 0);
		NotificationPlugin.scheduleSpecificNotification("Specific", 2, 8, 20, 10, 1, "msg", "ticker", false, false);
		assertAt(2, CalendarUtil.getCalendarAlarm(8, 20, 10, 1).getTimeInMillis(), 0);
		NotificationPlugin.scheduleAfterDay("AfterDay", 3, 2, 9, 5, 0, 0, "msg", "ticker", false, false);
		assertAt(3, CalendarUtil.getMilliSecondsAfterDay(2, 9, 5, 0, 0), 0);
		NotificationPlugin.scheduleEveryDay("EveryDay", 4, 10, 45, 30, 0, "msg", "ticker", false, false);
		assertAt(4, CalendarUtil.getMilliSeconds(10, 45, 30, 0), AlarmManager.INTERVAL_DAY);
		NotificationPlugin.scheduleLongTime("Long", 5, 1, 2, 1, 3, 4, 5, 6, "msg", "ticker", false, false);
		assertAt(5, CalendarUtil.getMilliSecondsLongTime(1, 2, 1, 3, 4, 5, 6), 0);
		NotificationPlugin.scheduleShortTime("Short", 6, 0, 1, 30, 15, "msg", "ticker", false, false);
		assertAt(6, CalendarUtil.getMilliSecondsShortTime(0, 1, 30, 15), 0);

		// The device's part: the alarm fires its broadcast.
		new NotificationPublisher().onReceive(RuntimeEnvironment.getApplication(), shadowOf(alarm(1).operation).getSavedIntent());
		// Notification id 1 matches the request code of the alarm that fired.
		Notification posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Delay", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		NotificationPlugin.loadNotification();
		// The load result is the text form of a list such as "[1, 2, 3]". Brackets and spaces are
		// stripped, the rest is split on commas, and the parts are compared as a set so that order
		// does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("1", "2", "3", "4", "5", "6")),
				new HashSet<String>(Arrays.asList(loaded.get(0).replaceAll("[\\[\\] ]", "").split(","))));
		NotificationPlugin.cancelScheduledNotification(3);
		assertNull(alarm(3));
		NotificationPlugin.clearAllScheduledNotification();
		for (int i = 1; i <= 6; i++) assertNull(alarm(i));
		NotificationPlugin.loadNotification();
		// After clearing, the second load reports an empty string rather than an empty bracket
		// pair.
		assertEquals("", loaded.get(1));

		// The first activity was started plainly, not from a notification.
		assertEquals(0, NotificationPlugin.isOpenUsingNotification());
		// The user taps the notification: its content intent opens the activity.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup().get();
		// init runs again against the activity built from the content intent, after which the
		// plug-in reports 1.
		start();
		assertEquals(1, NotificationPlugin.isOpenUsingNotification());
	}
}
