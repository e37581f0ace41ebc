package com.lorvimex.androidplugin.test;

import android.app.Activity;

import com.lorvimex.androidplugin.notification.NotificationController;

/**
 * This is a wrapper class for easy initialization and test functionality of
 * the NotificationController class.
 */
public class LocalNotificationTest {

	private NotificationController notificationController;
	private Activity activity;

	/**
	 * Constructor
	 * @param activity
	 */
	public LocalNotificationTest(Activity activity) {
		this.activity = activity;
		notificationController = new NotificationController();
		// Added as a headless fragment tagged "notificationController". commit is asynchronous, so
		// the fragment may not be attached when the constructor returns.
		this.activity.getFragmentManager().beginTransaction().add(notificationController, "notificationController").commit();
	}

}// class ends
