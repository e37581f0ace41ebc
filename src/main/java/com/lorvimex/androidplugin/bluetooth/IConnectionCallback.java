package com.lorvimex.androidplugin.bluetooth;

/**
 * Callback that the game implements (Unity: AndroidJavaProxy).
 */
public interface IConnectionCallback {

	void Connected(String message);
	void Connecting(String message);
	void NotConnected(String message);
	void ConnectToDevice(String device);
	void ConnectionLost(String message);
	void ConnectionFailed(String message);
}
