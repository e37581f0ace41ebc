package com.lorvimex.androidplugin.camera;

/**
 * Callback that the game implements (Unity: AndroidJavaProxy).
 */
public interface ICameraCallback {

	void CaptureImageComplete(String path);
	void CaptureImageCancel();
	void CaptureImageFail();
}
