/*
 * Receives a broadcast carrying a prebuilt Notification in its extras and posts it through the
 * system NotificationManager. The id comes from the NOTIFICATION_ID extra, so the sender chooses
 * which notification slot is used.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver {

	/**
	 * The sender must put its extras under these key strings.
	 */
	public static String NOTIFICATION_ID = "notification-id";
	public static String NOTIFICATION = "notification";
	public static String IS_DEBUG = "notification-debug";
	public static String NOTIFICATION_REQUEST_CODE = "aup_request_code";
	private final String tag = "NotificationPublisher";
	public final String TAG = "[" + tag +"]";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		int isDebug = intent.getIntExtra(IS_DEBUG,0);
		// When the extra is missing, the id is 0, so such notifications share and replace one
		// slot.
		int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
		int requestCode = intent.getExtras().getInt(NOTIFICATION_REQUEST_CODE);
		// If the intent has no Notification extra, nothing is posted.
		if(notificationManager!= null && notification != null)
			notificationManager.notify(notificationId, notification);
		
	
	}

}
