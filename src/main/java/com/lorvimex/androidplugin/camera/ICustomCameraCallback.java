package com.lorvimex.androidplugin.camera;

/**
 * Callback that the game implements (Unity: AndroidJavaProxy).
 */
public interface ICustomCameraCallback {

	void CaptureImageComplete(String paths);
	void CaptureImageCancel();
	void CaptureImageFail();
}
