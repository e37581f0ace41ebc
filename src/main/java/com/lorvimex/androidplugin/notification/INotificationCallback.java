package com.lorvimex.androidplugin.notification;

/**
 * Callback that the game implements (Unity: AndroidJavaProxy).
 */
public interface INotificationCallback {

	void NotificationReady();
	void NotificationLoadComplete(String notifications);
	void NotificationLoadFail();
}
