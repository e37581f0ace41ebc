package com.lorvimex.androidplugin.internetchecker;

/**
 * Callback that the game implements (Unity: AndroidJavaProxy).
 */
public interface IInternetCallback {

	void onWifiSignalStrengthChange(int level, int rssi);
	void onWifiConnect();
	void onWifiDisconnect();
}
