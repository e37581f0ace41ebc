/*
 * Exposes alarm scheduling as static calls for code hosted by UnityPlayer. Every static method
 * wraps its work in a Runnable passed to activity.runOnUiThread, so the shared static state is
 * only touched on the UI thread, and Runnables posted from one thread run in the order the calls
 * were made. Most methods forward their arguments to one AlarmController and, while isDebug is
 * set, show a Toast. The constructor must run before any static call, and init before any call
 * that uses the controller. The sound and vibrate flags kept here are appended to each scheduling
 * call.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AlarmPlugin {

	/**
	 * Set only by the constructor from UnityPlayer.currentActivity; every static method
	 * dereferences it, so an instance must exist first, and a later instance replaces it.
	 */
	private static Activity activity;
	/**
	 * Null until init's Runnable has run; any forwarding call whose Runnable runs earlier throws a
	 * NullPointerException on the UI thread.
	 */
	private static AlarmController alarmController;

	/**
	 * Starts true, so calls show Toasts until SetDebug(0) runs.
	 */
	private static boolean isDebug = true;
	/**
	 * Both default to true and are read when a scheduling Runnable runs, then passed by value, so
	 * changing them affects only alarms scheduled afterwards.
	 */
	private static boolean hasSound = true;
	private static boolean hasVibrate = true;

	public AlarmPlugin() {
		activity = UnityPlayer.currentActivity;
	}

	/**
	 * Takes an int rather than a boolean: 0 turns Toasts off silently, and any other value turns
	 * them on and confirms it, e.g. SetDebug(3) shows "[AlarmPlugin] enable debug 3".
	 */
	public static void SetDebug(final int val) {

		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity, "[AlarmPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void cancelAlarm(final int requestCode) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alarmController.cancelAlarm(requestCode);
				if (isDebug)
					Toast.makeText(activity, "[AlarmPlugin] cancelAlarm ", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * The flag is written on the UI thread, where the scheduling Runnables read it, so
	 * enableSound(false) followed by setAlarm from the same thread passes false as that alarm's
	 * sound argument.
	 */
	public static void enableSound(final boolean val) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hasSound = val;
				if (isDebug)
					Toast.makeText(activity, "[AlarmPlugin] set sound " + hasSound, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * The same ordering as in enableSound applies to the vibrate flag.
	 */
	public static void enableVibrate(final boolean val) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hasVibrate = val;
				if (isDebug)
					Toast.makeText(activity, "[AlarmPlugin] set vibrate " + hasVibrate, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Each call builds a new controller, adds it under the tag "notificationController" and
	 * replaces the static reference; calls queued after init from the same thread see the attached
	 * controller.
	 */
	public static void init() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				alarmController = new AlarmController();
				FragmentManager manager = activity.getFragmentManager();
				Fragment fr = alarmController;
				String fragmentName = "notificationController";
				FragmentTransaction ft = manager.beginTransaction();
				// Added with a tag and no container id, so the controller joins the activity
				// without being placed in any view container; AlarmController has to extend the
				// framework android.app.Fragment for this assignment and add to compile.
				ft.add(fr, fragmentName);
				// commit() only schedules the add, so it is carried out at once: the controller is
				// attached and initialised before the next posted call uses it.
				ft.commit();
				manager.executePendingTransactions();

				if (isDebug)
					Toast.makeText(activity, "[AlarmPlugin] init", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void loadAlarms() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alarmController.loadAlarms();
				if (isDebug)
					Toast.makeText(activity, "[AlarmPlugin] loadAlarms", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void playAlarm() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alarmController.playAlarm();
				if (isDebug)
					Toast.makeText(activity, "[AlarmPlugin] playAlarm ", Toast.LENGTH_SHORT).show();
			}
		});

	}

	public static void removeAllSaveAlarm() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alarmController.removeAllSaveAlarm();
				if (isDebug)
					Toast.makeText(activity, "[AlarmPlugin] removeAllSaveAlarm ", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Forwards the time fields unchanged and appends hasVibrate then hasSound as the last two
	 * arguments, the same order every scheduling method uses.
	 */
	public static void setAlarm(final int requestCode, final int hour, final int minute, final int sec, final int amOrPm, final String alarmTitle, final String alarmMessage, final String alarmTickerMessage) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alarmController.setAlarm(requestCode, hour, minute, sec, amOrPm, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound);
				if (isDebug)
					Toast.makeText(activity, "[AlarmPlugin] setAlarm ", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Like setAlarm with an extra day argument; it forwards to the controller's setlarmAfterDay,
	 * and its debug Toast lists every argument.
	 */
	public static void setAlarmAfterDay(final int requestCode, final int day, final int hour, final int minute, final int sec, final int amOrPm, final String alarmTitle, final String alarmMessage, final String alarmTickerMessage) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alarmController.setlarmAfterDay(requestCode, day, hour, minute, sec, amOrPm, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound);
				if (isDebug)
					Toast.makeText(activity, "[AlarmPlugin] setAlarmAfterDay" + " requestCode " + requestCode + " day "
							+ day + " hour " + hour + " minute " + minute + " sec " + sec + "  amOrPm " + amOrPm + " alarmTitle  " + alarmTitle + " alarmMessage " + alarmMessage + " alarmTickerMessage " + alarmTickerMessage
							, Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * The listener is handed over on the UI thread, in call order after any earlier queued calls,
	 * including init.
	 */
	public static void setAlarmCallbackListener(final IAlarmCallback iAlarmCallback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alarmController.setAlarmCallBackListener(iAlarmCallback);
				if (isDebug)
					Toast.makeText(activity, "[AlarmPlugin] setAlarmCallbackListener", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void setExactAlarm(final int requestCode, final int hour, final int minute, final int sec, final int amOrPm, final String alarmTitle, final String alarmMessage, final String alarmTickerMessage) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alarmController.setExactAlarm(requestCode, hour, minute, sec, amOrPm, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound);
				if (isDebug)
					Toast.makeText(activity, "[AlarmPlugin] setExactAlarm" + " requestCode " + requestCode + " hour "
							+ hour + " minute " + minute + " sec " + sec + "  amOrPm " + amOrPm + " alarmTitle  " + alarmTitle + " alarmMessage " + alarmMessage + " alarmTickerMessage " + alarmTickerMessage
							, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void setInExactPerDayRepeatingAlarm(final int requestCode, final int hour, final int minute, final int sec, final int amOrPm, final String alarmTitle, final String alarmMessage, final String alarmTickerMessage) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alarmController.setInExactPerDayRepeatingAlarm(requestCode, hour, minute, sec, amOrPm, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound);
				if (isDebug)
					Toast.makeText(activity, "[AlarmPlugin] setInExactPerDayRepeatingAlarm ", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * delay is a long passed through as is; this and the next two methods differ only in the
	 * controller method they call and their Toast text.
	 */
	public static void setInExactRepeatingAlarm(final int requestCode, final int hour, final int minute, final int sec, final int amOrPm, final long delay, final String alarmTitle, final String alarmMessage, final String alarmTickerMessage) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alarmController.setInExactRepeatingAlarm(requestCode, hour, minute, sec, amOrPm, delay, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound);
				if (isDebug)
					Toast.makeText(activity, "[AlarmPlugin] setInExactRepeatingAlarm ", Toast.LENGTH_SHORT).show();
			}
		});

	}

	public static void setInExactRepeatingAlarmElapseRealTimeWakeUp(final int requestCode, final int hour, final int minute, final int sec, final int amOrPm, final long delay, final String alarmTitle, final String alarmMessage, final String alarmTickerMessage) {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alarmController.setInExactRepeatingAlarmElapseRealTimeWakeUp(requestCode, hour, minute, sec, amOrPm, delay, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound);
				if (isDebug)
					Toast.makeText(activity, "[AlarmPlugin] setInExactRepeatingAlarmElapseRealTimeWakeUp ", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void setRepeatingAlarm(final int requestCode, final int hour, final int minute, final int sec, final int amOrPm, final long delay, final String alarmTitle, final String alarmMessage, final String alarmTickerMessage) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alarmController.setRepeatingAlarm(requestCode, hour, minute, sec, amOrPm, delay, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound);
				if (isDebug) Toast.makeText(activity, "[AlarmPlugin] setRepeatingAlarm ", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void stopAlarm() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alarmController.stopAlarm();
				if (isDebug) Toast.makeText(activity, "[AlarmPlugin] stopAlarm ", Toast.LENGTH_SHORT).show();
			}
		});

	}
}
