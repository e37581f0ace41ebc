/*
 * Fragment that builds local notifications, schedules them with AlarmManager as broadcasts to
 * NotificationPublisher, and keeps a saved list of the request codes it has scheduled. Each
 * schedule method builds the Notification and packs it with its id, request code and debug flag
 * into an intent. It wraps that intent in a PendingIntent keyed by the request code, sets the
 * alarm and records the code through SaveController. onActivityCreated runs init, which gets the
 * AlarmManager, creates the SaveController and signals NotificationReady; loadAlarms then replaces
 * the in-memory list with the saved one. Cancelling one code or all codes removes them from the
 * list and saves it again.
 */
package com.lorvimex.androidplugin.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lorvimex.androidplugin.utils.CalendarUtil;
import com.lorvimex.androidplugin.utils.SaveController;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Suppresses lint's API-level check for the class, which calls newer APIs such as
 * AlarmManager.setExact.
 */
@SuppressLint("NewApi")
public class NotificationController extends Fragment {
	/**
	 * Shown as the notification number; it grows by one for each notification this instance builds
	 * and is not saved, so it restarts at 0 with a new fragment.
	 */
	private int numMessagesTwo = 0;

	private final String TAG = "NotificationController";
	private AlarmManager alarmManager;
	/**
	 * SharedPreferences-style file name and key under which SaveController stores the request code
	 * list.
	 */
	private static final String notificationSharedPref = "notificationSharedPref";
	private static final String notificationRequestCode = "notificationRequestCode";

	/**
	 * Request codes as decimal strings with no duplicates, saved through SaveController after each
	 * add or remove.
	 */
	private ArrayList<String> requestCodeCollection;
	private SaveController saveController;

	private INotificationCallback notificationCallback;

	public NotificationController() {
		requestCodeCollection = new ArrayList<String>();
	}

	/**
	 * Adds and saves the code only when it is not listed yet, so scheduling the same code twice
	 * keeps one entry. Needs init to have created saveController.
	 */
	private void SearchAndSaveRequestCode(int requestCode) {
		if (requestCodeCollection != null) {
			if (!searchRequestCode(requestCode)) {
				requestCodeCollection.add(String.valueOf(requestCode));
				saveController.saveArrayString(notificationSharedPref,
						notificationRequestCode, requestCodeCollection);
			}
		}
	}

	/**
	 * Returns 1 when the activity was launched from a notification built by
	 * createSimpleNotification, which sets this extra. Returns 0 when there are no extras or the
	 * key is absent, since getInt defaults to 0.
	 */
	public int GetExtra() {
		Bundle extras = getActivity().getIntent().getExtras();
		if(extras != null){
			return extras.getInt("isOpenByNotification");
		} else {
			return 0;
		}
	}

	public void cancelScheduledNotification(int idNotification,
			int isDebug) {
		// Intent matching ignores extras, so this intent with the same component and request code
		// finds the PendingIntent made when scheduling, and the alarm set with it can be
		// cancelled.
		Intent notificationIntent = new Intent(getActivity(),
				NotificationPublisher.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
				idNotification, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		if (alarmManager == null) {
			alarmManager = (AlarmManager) getActivity().getSystemService(
					Context.ALARM_SERVICE);
		}
		alarmManager.cancel(pendingIntent);

		// Also invalidates the PendingIntent token itself, so a later getBroadcast with this code
		// builds a new one.
		pendingIntent.cancel();

		NotificationManager notifManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The request code is used as the notification id, the same value stored as
		// NOTIFICATION_ID when scheduling, so a notification already on screen is removed too.
		notifManager.cancel(idNotification);
		searchAndRemoveRequestCode(idNotification);
	}

	public Notification createSimpleNotification(int androidRequestCode,
			String msgTitle, String msgContent, String ticker,
			boolean vibrate, boolean sound) {
		int icon = 0;
		int notificationSound = 0;

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				getActivity());

		notificationBuilder.setContentTitle(msgTitle);
		notificationBuilder.setContentText(msgContent);
		notificationBuilder.setTicker(ticker);

		Resources res = getActivity().getResources();
		// Looks up drawable ic_launcher and raw alert by name in the app package; getIdentifier
		// returns 0 when a name is not found.
		icon = res.getIdentifier("ic_launcher", "drawable", getActivity()
				.getPackageName());
		notificationSound = res.getIdentifier("alert", "raw", getActivity()
				.getPackageName());

		notificationBuilder.setSmallIcon(icon);

		// Pre-increment, so the first notification built shows 1, the next 2.
		notificationBuilder.setNumber(++numMessagesTwo);
		notificationBuilder.setAutoCancel(true);

		// Pattern in milliseconds: wait 1000, vibrate 1000, pause 1000, vibrate 1000, pause 1000.
		if (vibrate)
			notificationBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000,
					1000 });
		// Red LED, on for 3000 ms and off for 3000 ms.
		notificationBuilder.setLights(Color.RED, 3000, 3000);

		if (sound) {
			notificationBuilder.setSound(Uri.parse("android.resource://"
					+ getActivity().getPackageName() + "/"
					+ notificationSound));
		}

		// Tapping the notification reopens the current activity class with isOpenByNotification
		// set to 1, which GetExtra reads back. Keying this PendingIntent by the request code gives
		// each code its own content intent; FLAG_UPDATE_CURRENT replaces the extras of an existing
		// one with the same code.
		Intent resultIntent = new Intent(getActivity(), getActivity()
				.getClass());
		resultIntent.putExtra("isOpenByNotification", 1);
		resultIntent
				.setAction("com.lorvimex.androidplugin.MainActivity");
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				getActivity(), androidRequestCode, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(resultPendingIntent);

		return notificationBuilder.build();
	}

	/**
	 * Called from onActivityCreated. After it runs, saveController is non-null, which
	 * setNotificationCallback checks before telling a listener added later that the controller is
	 * ready.
	 */
	public void init() {
		if (alarmManager == null) {
			alarmManager = (AlarmManager) getActivity().getSystemService(
					Context.ALARM_SERVICE);
		}
		saveController = new SaveController(getActivity());
		if (notificationCallback != null) {
			notificationCallback.NotificationReady();
		}
	}

	/**
	 * Clears the list, then replaces it with the saved one. On success it reports
	 * NotificationLoadComplete with the list's toString, for example "[5, 12]", or an empty string
	 * for an empty list. If init has not run or nothing was loaded, it reports
	 * NotificationLoadFail and the list stays empty.
	 */
	public void loadAlarms() {
		requestCodeCollection.clear();
		if (saveController != null) {
			ArrayList<String> loadedCollection = saveController
					.loadArrayString(notificationSharedPref,
							notificationRequestCode);
			if (loadedCollection != null) {
				requestCodeCollection = loadedCollection;
				if (notificationCallback != null) {
					if (requestCodeCollection.size() > 0) {
						notificationCallback
								.NotificationLoadComplete(requestCodeCollection
										.toString());
					} else {
						notificationCallback.NotificationLoadComplete("");
					}
				}
			} else {
				if (notificationCallback != null) {
					notificationCallback.NotificationLoadFail();
				}
			}
		} else {
			if (notificationCallback != null) {
				notificationCallback.NotificationLoadFail();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * For each listed code it cancels the alarm and any notification on screen, then saves the
	 * emptied list. Each entry was stored from an int, so parseInt gets back the same code. Needs
	 * init to have set alarmManager and saveController.
	 */
	public void removeAllSaveAlarm() {
		NotificationManager notifManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (requestCodeCollection != null) {

			for (String requestCodeString : requestCodeCollection) {
				Intent notificationIntent = new Intent(getActivity(),
						NotificationPublisher.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						getActivity(),
						Integer.parseInt(requestCodeString),
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.cancel(pendingIntent);
				notifManager.cancel(Integer.parseInt(requestCodeString));
			}

			requestCodeCollection.clear();
			saveController.saveArrayString(notificationSharedPref,
					notificationRequestCode, requestCodeCollection);
		}

	}

	/**
	 * One-shot alarm at the time CalendarUtil.getCalendarAlarm builds from hour, minute, second
	 * and amOrPm. RTC_WAKEUP uses wall-clock time and wakes the device.
	 */
	public void scheduleNotification(String title, int androidRequestCode,
			int hour, int minute, int second, int amOrPm, String msgContent,
			String ticker, boolean vibrate, boolean sound, int isDebug) {
		Notification notification = createSimpleNotification(
				androidRequestCode, title, msgContent, ticker, vibrate, sound);

		Intent notificationIntent = new Intent(getActivity(),
				NotificationPublisher.class);
		// The notification, its id, the debug flag and the request code travel as extras for
		// NotificationPublisher to read when the broadcast fires.
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID,
				androidRequestCode);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION,
				notification);
		notificationIntent
				.putExtra(NotificationPublisher.IS_DEBUG, isDebug);

		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, androidRequestCode);

		// Keyed by the request code with FLAG_UPDATE_CURRENT, so scheduling a code again updates
		// the extras, and setExact with the same PendingIntent replaces the earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
				androidRequestCode, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = CalendarUtil.getCalendarAlarm(hour, minute, second,
				amOrPm);

		long futureInMillis = calendar.getTimeInMillis();

		if (alarmManager == null) {
			alarmManager = (AlarmManager) getActivity().getSystemService(
					Context.ALARM_SERVICE);
		}
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, futureInMillis,
				pendingIntent);

		SearchAndSaveRequestCode(androidRequestCode);
	}
	
	/**
	 * One-shot alarm delayMillisecond after the current time; for example 5000 fires the broadcast
	 * five seconds from now.
	 */
	public void scheduleNotification(String title, int androidRequestCode,
			String msgContent, String ticker, boolean vibrate, boolean sound,
			int delayMillisecond, int isDebug) {

		Notification notification = createSimpleNotification(
				androidRequestCode, title, msgContent, ticker, vibrate, sound);

		Intent notificationIntent = new Intent(getActivity(),
				NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID,
				androidRequestCode);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION,
				notification);
		notificationIntent
				.putExtra(NotificationPublisher.IS_DEBUG, isDebug);

		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, androidRequestCode);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
				androidRequestCode, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		long futureInMillis = calendar.getTimeInMillis();

		if (alarmManager == null) {
			alarmManager = (AlarmManager) getActivity().getSystemService(
					Context.ALARM_SERVICE);
		}
		// The delay is an int, so it cannot exceed Integer.MAX_VALUE milliseconds, about 24.8
		// days.
		alarmManager.setExact(AlarmManager.RTC_WAKEUP,
				futureInMillis + delayMillisecond, pendingIntent);

		SearchAndSaveRequestCode(androidRequestCode);
	}

	/**
	 * One-shot alarm at the epoch time returned by CalendarUtil.getMilliSecondsAfterDay for the
	 * given day and clock values.
	 */
	public void scheduleNotificationAfterDay(String title,
			int androidRequestCode, int day, int hour, int minute,
			int second, int amOrPm, String msgContent, String ticker,
			boolean vibrate, boolean sound, int isDebug) {
		Notification notification = createSimpleNotification(
				androidRequestCode, title, msgContent, ticker, vibrate, sound);

		Intent notificationIntent = new Intent(getActivity(),
				NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID,
				androidRequestCode);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION,
				notification);
		notificationIntent
				.putExtra(NotificationPublisher.IS_DEBUG, isDebug);

		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, androidRequestCode);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
				androidRequestCode, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		long futureInMillis = CalendarUtil.getMilliSecondsAfterDay(day, hour,
				minute, second, amOrPm);

		if (alarmManager == null) {
			alarmManager = (AlarmManager) getActivity().getSystemService(
					Context.ALARM_SERVICE);
		}
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, futureInMillis,
				pendingIntent);

		SearchAndSaveRequestCode(androidRequestCode);
	}

	/**
	 * Repeats once a day from the first time returned by CalendarUtil.getMilliSeconds.
	 */
	public void scheduleNotificationEveryDay(String title,
			int androidRequestCode, int hour, int minute, int second,
			int amOrPm, String msgContent, String ticker, boolean vibrate,
			boolean sound, int isDebug) {
		Notification notification = createSimpleNotification(
				androidRequestCode, title, msgContent, ticker, vibrate, sound);

		Intent notificationIntent = new Intent(getActivity(),
				NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID,
				androidRequestCode);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION,
				notification);
		notificationIntent
				.putExtra(NotificationPublisher.IS_DEBUG, isDebug);

		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, androidRequestCode);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
				androidRequestCode, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		long futureInMillis = CalendarUtil.getMilliSeconds(hour, minute, second,
				amOrPm);

		if (alarmManager == null) {
			alarmManager = (AlarmManager) getActivity().getSystemService(
					Context.ALARM_SERVICE);
		}
		// setInexactRepeating lets the system move each delivery to batch alarms, so daily firings
		// are not at an exact time, unlike the setExact methods.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, futureInMillis,
				AlarmManager.INTERVAL_DAY, pendingIntent);

		SearchAndSaveRequestCode(androidRequestCode);

	}
	

	/**
	 * One-shot alarm at the time CalendarUtil.getMilliSecondsLongTime computes from year, month,
	 * week, day and clock values.
	 */
	public void scheduleNotificationLongTime(String title,
			int androidRequestCode, int year, int month, int week,
			int day, int hour, int minute, int second, String msgContent,
			String ticker, boolean vibrate, boolean sound, int isDebug) {
		Notification notification = createSimpleNotification(
				androidRequestCode, title, msgContent, ticker, vibrate, sound);

		Intent notificationIntent = new Intent(getActivity(),
				NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID,
				androidRequestCode);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION,
				notification);
		notificationIntent
				.putExtra(NotificationPublisher.IS_DEBUG, isDebug);

		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, androidRequestCode);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
				androidRequestCode, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		long futureInMillis = CalendarUtil.getMilliSecondsLongTime(year, month,
				week, day, hour, minute, second);

		if (alarmManager == null) {
			alarmManager = (AlarmManager) getActivity().getSystemService(
					Context.ALARM_SERVICE);
		}
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, futureInMillis,
				pendingIntent);

		SearchAndSaveRequestCode(androidRequestCode);

	}
	

	/**
	 * One-shot alarm at the time CalendarUtil.getMilliSecondsShortTime computes from day, hour,
	 * minute and second.
	 */
	public void scheduleNotificationShortTime(String title,
			int androidRequestCode, int day, int hour, int minute,
			int second, String msgContent, String ticker,
			boolean vibrate, boolean sound, int isDebug) {
		Notification notification = createSimpleNotification(
				androidRequestCode, title, msgContent, ticker, vibrate, sound);

		Intent notificationIntent = new Intent(getActivity(),
				NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID,
				androidRequestCode);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION,
				notification);
		notificationIntent
				.putExtra(NotificationPublisher.IS_DEBUG, isDebug);

		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, androidRequestCode);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
				androidRequestCode, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		long futureInMillis = CalendarUtil.getMilliSecondsShortTime(day,
				hour, minute, second);

		if (alarmManager == null) {
			alarmManager = (AlarmManager) getActivity().getSystemService(
					Context.ALARM_SERVICE);
		}
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, futureInMillis,
				pendingIntent);

		SearchAndSaveRequestCode(androidRequestCode);

	}
	
	/**
	 * Removes the first matching entry, then saves the list whether or not anything was removed.
	 * Needs saveController from init.
	 */
	public void searchAndRemoveRequestCode(int requestCode) {
		String searchString = String.valueOf(requestCode);
		if (requestCodeCollection != null) {
			int size = requestCodeCollection.size();
			for (int i = 0; i < size; i++) {
				if (searchString.equals(requestCodeCollection.get(i))) {
					// The break is needed: remove shifts later entries down, so looping on with
					// the old size would read past the end.
					requestCodeCollection.remove(i);
					break;
				}
			}
		}
		saveController.saveArrayString(notificationSharedPref,
				notificationRequestCode, requestCodeCollection);
	}

	/**
	 * Compares strings, so entries must be in String.valueOf form, as SearchAndSaveRequestCode
	 * stores them. Returns false for an empty or null list.
	 */
	public boolean searchRequestCode(int requestCode) {

		String searchString = String.valueOf(requestCode);
		if (requestCodeCollection != null) {

			for (String requestCodeString : requestCodeCollection) {
				if (searchString.equals(requestCodeString)) {
					return true;
				}

			}

			return false;
		} else {
			return false;
		}

	}

	/** A listener set after init has run is told at once that the controller is ready. */
	public void setNotificationCallback(
			INotificationCallback notificationCallback) {
		this.notificationCallback = notificationCallback;
		if (saveController != null && notificationCallback != null) {
			notificationCallback.NotificationReady();
		}
	}
}
