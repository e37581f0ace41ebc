package com.lorvimex.androidplugin.test;

import android.app.Activity;

import com.lorvimex.androidplugin.alarm.AlarmController;

/**
 * This is a wrapper class for easy initialization and test functionality of
 * the AlarmController class.
 */
public class AlarmTest {

	private AlarmController alarmController;
	private Activity activity;
	
	/**
	 * Constructor
	 * @param activity
	 */
	public AlarmTest(Activity activity) {
		this.activity = activity;
		alarmController = new AlarmController();
		// Added as a headless fragment tagged "notificationController". commit is asynchronous, so
		// the fragment may not be attached when the constructor returns.
		this.activity.getFragmentManager().beginTransaction().add(alarmController, "notificationController").commit();
	}

	/***
	 * Cancel the current set alarm (need to set requestCode)
	 */
	public void cancelAlarm() {
		// This must equal the code used in setAlarm for the cancel to target the same alarm.
		int requestCode = 117;
		alarmController.cancelAlarm(requestCode);
	}

	/**
	 * Initialize current alarm
	 */
	public void setAlarm() {
		int requestCode = 117;
		int hourOfDay = 3;
		int minute = 15;
		int second = 0;
		int amOrPm = 1;
		// 120000 ms is a two-minute repeat interval.
		long interval = 120000L;

		String alarmName = "AUP Alarm Clock";
		String message = "Wake up";
		String tickerMessage = "Please work work work";

		boolean enableVibrate = true;
		boolean enableSound = false;

		alarmController.setInExactRepeatingAlarm(requestCode, hourOfDay, minute, second, amOrPm, interval, 
				alarmName, message, tickerMessage, enableVibrate, enableSound);
	}

	/**
	 * Stop alarm
	 */
	public void stopAlarm() {
		alarmController.stopAlarm();
	}

}// class ends
