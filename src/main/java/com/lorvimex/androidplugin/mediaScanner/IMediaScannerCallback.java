package com.lorvimex.androidplugin.mediaScanner;

/**
 * Callback that the game implements (Unity: AndroidJavaProxy).
 */
public interface IMediaScannerCallback {

	void ScanStarted();
	void ScanComplete();
}
