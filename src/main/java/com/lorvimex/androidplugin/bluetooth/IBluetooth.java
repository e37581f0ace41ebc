package com.lorvimex.androidplugin.bluetooth;

/**
 * Callback that the game implements (Unity: AndroidJavaProxy).
 */
public interface IBluetooth {

	void onConnect(String device);
}
