/*
 * Takes one picture through the system camera app for the game. OpenCamera checks the camera and
 * storage permissions, gets a fresh file from CameraHelper, and hands its Uri to the capture
 * intent. onActivityResult maps the camera app's result code to one of the three ICameraCallback
 * calls. The callback is set separately and may be null, in which case outcomes are dropped.
 */
package com.lorvimex.androidplugin.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.io.File;

/**
 * Headless fragment that takes a picture through the system camera into a new file under
 * Pictures/folderName and passes the outcome to the callback.
 */
@SuppressLint("NewApi")
public class CameraController extends Fragment
{
	/**
	 * onActivityResult only acts on this code, so results of other requests made through this
	 * fragment are ignored.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int REQUEST_CAMERA = 7;
	private static final String IMAGE_FILE_NAME = "IMG";
	private static String[] PERMISSIONS_CAMERA = {
			Manifest.permission.CAMERA,
			Manifest.permission.FLASHLIGHT,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	private ICameraCallback iCameraCallback;
	/**
	 * The file the system camera writes to; its path is what CaptureImageComplete gets.
	 */
	private File imageFile;

	public String folderName;

	public void OpenCamera() {
		if(PermissionController.hasSelfPermission(this.getActivity(), PERMISSIONS_CAMERA)) {
			try {
				// Kept in a field because the path is needed again in onActivityResult, when the
				// capture succeeds.
				imageFile = CameraHelper.getOutputMediaFile(folderName, IMAGE_FILE_NAME);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
				startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			} catch(Exception e) {
				// No camera app, or the file could not be given to it.
				if(this.iCameraCallback != null) {
					this.iCameraCallback.CaptureImageFail();
				}
			}
		}
		else {
			// Without all four permissions this only asks for them: no capture starts and no
			// callback fires, and this class does not retry the capture after a grant.
			requestPermissions(PERMISSIONS_CAMERA, REQUEST_CAMERA);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			try {
				// RESULT_OK gives the file's path, RESULT_CANCELED a cancel, and any other code a
				// failure.
				if (resultCode == Activity.RESULT_OK) {
					if(this.iCameraCallback != null) {
						this.iCameraCallback.CaptureImageComplete(imageFile.getAbsolutePath());
					}
				} else if (resultCode == Activity.RESULT_CANCELED) {
					if(this.iCameraCallback != null) {
						this.iCameraCallback.CaptureImageCancel();
					}
				} else {
					if(this.iCameraCallback != null) {
						this.iCameraCallback.CaptureImageFail();
					}
				}
			} catch(Exception e) {
				if(this.iCameraCallback != null) {
					this.iCameraCallback.CaptureImageFail();
				}
			}
		}
	}

	public void setCameraCallbackListener(final ICameraCallback v) {
		this.iCameraCallback = v;
	}
}
