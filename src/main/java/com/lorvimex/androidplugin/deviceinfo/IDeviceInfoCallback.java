package com.lorvimex.androidplugin.deviceinfo;

/**
 * Callback that the game implements (Unity: AndroidJavaProxy).
 */
public interface IDeviceInfoCallback {

	void GetAdvertisingIdComplete(String advertisingId);
	void GetAdvertisingIdFail(String error);
}
