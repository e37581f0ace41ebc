package com.lorvimex.androidplugin.bluetooth;

/**
 * Callback that the game implements (Unity: AndroidJavaProxy).
 */
public interface IDataCallback {

	void LogMessage(String message);
	void SentData(String data);
	void RecievedData(String data);
}
