package com.lorvimex.androidplugin.alarm;

/**
 * Callback that the game implements (Unity: AndroidJavaProxy).
 */
public interface IAlarmCallback {

	void AlarmLoadComplete(String alarms);
	void AlarmLoadFail();
}
