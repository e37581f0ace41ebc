/*
 * Drives the alarm plug-in end to end. start() makes an activity and inits the plug-in. The
 * enableSound and enableVibrate flags in force at each set call are the ones that alarm later
 * rings with. fire() plays the device: it hands the scheduled PendingIntent's saved intent to
 * AlarmManagerBroadcastReceiver and builds the AlarmService that the receiver started. Assertions
 * read ShadowAlarmManager for trigger times, intervals and types, the notification shadow for
 * titles, and the Vibrator and MediaPlayer shadows for the ring. loadAlarms answers through
 * callback, and each answer lands in loaded.
 */
package com.lorvimex.androidplugin.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import com.lorvimex.androidplugin.utils.CalendarUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmPluginTest {

	/**
	 * Each loadAlarms answer adds one entry: the saved request codes as a string, or "fail".
	 */
	private final List<String> loaded = new ArrayList<String>();
	private final IAlarmCallback callback = new IAlarmCallback() {
		public void AlarmLoadComplete(String alarms) { loaded.add(alarms); }
		public void AlarmLoadFail() { loaded.add("fail"); }
	};

	/**
	 * Walks ShadowAlarmManager's scheduled alarms for the one whose PendingIntent has this request
	 * code; it returns null once that alarm is cancelled, which the cancel assertions rely on.
	 */
	private ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			if (shadowOf(a.operation).getRequestCode() == requestCode) return a;
		return null;
	}

	/** The device's part: the alarm fires its broadcast, and the system starts the service asked for. */
	private ServiceController<AlarmService> fire(int requestCode) {
		// The alarm must be scheduled: if alarm() returns null, this line throws
		// NullPointerException.
		new AlarmManagerBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(alarm(requestCode).operation).getSavedIntent());
		// getNextStartedService takes one intent off the queue of started services, so each
		// broadcast needs its own read.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
		// startId 1 here; later starts delivered to the same instance pass 2.
		return Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void schedulesLoadsCancelsAndRingsAlarms() {
		// The hooks are set before any player exists, so each player the plug-in creates is
		// captured.
		List<MediaPlayer> players = players();
		Context app = RuntimeEnvironment.getApplication();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		start();
		AlarmPlugin.setAlarmCallbackListener(callback);

		// The flags set just before each set call travel with that alarm: 101 gets vibrate only,
		// 102 gets sound only.
		AlarmPlugin.enableVibrate(true);
		AlarmPlugin.enableSound(false);
		AlarmPlugin.setAlarm(101, 7, 30, 0, 1, "Wake", "up", "ticker");
		AlarmPlugin.enableVibrate(false);
		AlarmPlugin.enableSound(true);
		AlarmPlugin.setRepeatingAlarm(102, 6, 15, 0, 0, 60000L, "Run", "now", "ticker");
		// Compared in whole seconds, so any millisecond difference between the two computations of
		// the time is ignored.
		assertEquals(CalendarUtil.getCalendarAlarm(7, 30, 0, 1).getTimeInMillis() / 1000, alarm(101).triggerAtTime / 1000);
		assertEquals(CalendarUtil.getCalendarAlarm(6, 15, 0, 0).getTimeInMillis() / 1000, alarm(102).triggerAtTime / 1000);
		assertEquals(60000L, alarm(102).interval);

		AlarmPlugin.loadAlarms();
		// Either order is accepted, so the test does not depend on the order in which codes are
		// saved.
		assertTrue(loaded.get(0).equals("[101, 102]") || loaded.get(0).equals("[102, 101]"));

		// 101 carries vibrate only: the notification is posted, the service vibrates and does not ring.
		ServiceController<AlarmService> service = fire(101);
		// The notification is looked up by id 101, the alarm's request code.
		Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
		assertEquals("Wake", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(0, players.size());
		service.destroy();
		assertFalse(shadowOf(vibrator).isVibrating());

		// 102 carries sound only: one looping player on the alarm stream, even when started twice.
		service = fire(102);
		// A second start of the same service instance; players.size() must still be 1.
		service.startCommand(0, 2);
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(1, players.size());
		ShadowMediaPlayer ring = shadowOf(players.get(0));
		assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());
		assertEquals(AudioManager.STREAM_ALARM, ring.getTheAudioStreamType());
		assertTrue(players.get(0).isLooping());

		AlarmPlugin.stopAlarm();
		// The shadow only records the stop request, so the test then destroys the service itself.
		assertEquals(AlarmService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// END means the player was released when the service was destroyed.
		assertEquals(ShadowMediaPlayer.State.END, ring.getState());

		AlarmPlugin.cancelAlarm(101);
		assertNull(alarm(101));
		AlarmPlugin.loadAlarms();
		assertEquals("[102]", loaded.get(1));
		// Clears the remaining alarm 102; the next load reports an empty string rather than "[]".
		AlarmPlugin.removeAllSaveAlarm();
		assertNull(alarm(102));
		AlarmPlugin.loadAlarms();
		assertEquals("", loaded.get(2));
	}

	/** Every MediaPlayer made from now on, each given a 3 s source. */
	private static List<MediaPlayer> players() {
		// Both hooks are static on ShadowMediaPlayer; MediaInfo(3000, 0) gives every data source a
		// 3000 ms duration and no preparation delay, so setting a source and preparing succeed.
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		return players;
	}

	/** The game's calls follow init at once, with no turn of the main looper between. */
	private void start() {
		// A fresh activity for each test.
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		new AlarmPlugin();
		AlarmPlugin.SetDebug(0);
		AlarmPlugin.init();
	}

	@Test
	public void reSetAlarmsFireWithTheirNewContentAndTheElapsedAlarmCountsFromBoot() {
		start();
		AlarmPlugin.enableSound(false);
		AlarmPlugin.enableVibrate(false);
		// Sound is off for both sets of 504 below; the second set, with vibrate on and a new
		// title, reuses the code, and the fired alarm must show only the second set's content.
		AlarmPlugin.setAlarm(504, 7, 30, 0, 1, "Check oven", "now", "ticker");
		AlarmPlugin.enableVibrate(true);
		AlarmPlugin.setInExactRepeatingAlarm(504, 7, 30, 0, 1, 60000L, "Oven timer v2", "now", "ticker");
		ServiceController<AlarmService> service = fire(504);
		assertTrue(shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		service.destroy();
		Notification posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(504);
		assertEquals("Oven timer v2", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		AlarmPlugin.setInExactRepeatingAlarmElapseRealTimeWakeUp(506, 1, 2, 3, 0, 60000L, "Boot", "time", "ticker");
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm(506).type);
		// ELAPSED_REALTIME_WAKEUP triggers are on the boot clock, so the wait measured from
		// elapsedRealtime must be positive and at most one day.
		long wait = alarm(506).triggerAtTime - SystemClock.elapsedRealtime();
		assertTrue("wait " + wait, wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
	}

	@Test
	public void playAlarmRingsAndStopAlarmEndsTheRingOfAnEarlierStart() {
		List<MediaPlayer> players = players();
		Application app = RuntimeEnvironment.getApplication();
		start();
		AlarmPlugin.enableSound(true);
		AlarmPlugin.enableVibrate(true);
		AlarmPlugin.setAlarm(501, 7, 0, 0, 0, "Ring", "now", "ticker");
		AlarmPlugin.enableSound(false);
		AlarmPlugin.enableVibrate(false);
		AlarmPlugin.setAlarm(502, 7, 5, 0, 0, "Quiet", "now", "ticker");

		// 502, with sound and vibration off, fires while 501 still rings and vibrates: the running service takes the second start.
		ServiceController<AlarmService> service = fire(501);
		// 502 fires while 501's service is still alive; its start intent goes straight to the
		// running instance's onStartCommand with startId 2, as the system would deliver it.
		new AlarmManagerBroadcastReceiver().onReceive(app, shadowOf(alarm(502).operation).getSavedIntent());
		service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		AlarmPlugin.stopAlarm();
		service.destroy();
		// Player 0 is 501's ring; the silent 502 added no player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		AlarmPlugin.playAlarm();
		// playAlarm starts the service with no alarm behind it; the test builds that service from
		// the started intent.
		service = Robolectric.buildService(AlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
		AlarmPlugin.stopAlarm();
		service.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	@Test
	public void savedRequestCodesOutliveTheController() {
		start();
		// Saves request code 7.
		AlarmPlugin.setExactAlarm(7, 9, 0, 0, 0, "Wake", "up", "ticker");

		// Even after init runs again and its posted work completes, loadAlarms must still report
		// 7.
		AlarmPlugin.init();
		shadowOf(Looper.getMainLooper()).idle();
		AlarmPlugin.setAlarmCallbackListener(callback);
		AlarmPlugin.loadAlarms();
		assertEquals("[7]", loaded.get(0));
	}
}
