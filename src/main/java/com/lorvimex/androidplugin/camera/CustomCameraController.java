/*
 * Headless fragment that launches the capture activity and turns its result into calls on a
 * registered callback. OpenCamera starts the activity with the folder, file name and facing fields
 * as extras, but only when all four listed permissions are granted; otherwise it only requests
 * them, so the caller must call OpenCamera again after a grant. onActivityResult joins the
 * returned paths into one string for the completion call, or reports cancel or failure. With no
 * callback registered, results are dropped.
 */
package com.lorvimex.androidplugin.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CustomCameraController extends Fragment
{
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private Activity activity;
	public static final String TAG = CustomCameraController.class.getSimpleName();
	private ICustomCameraCallback iCustomCameraCallback;
	
	public String folderName;
	public String imageFileName;
	public boolean useBackCamera = true;
	private static final int REQUEST_CAMERA = 7;
	/**
	 * All four must be granted together for OpenCamera to launch the activity.
	 */
	private static String[] PERMISSIONS_CAMERA = {
			Manifest.permission.CAMERA,
			Manifest.permission.FLASHLIGHT,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	private void getActivityInstance() {
		if(this.activity == null) {
			this.activity = getActivity();
		}
	}
	public void OpenCamera() {
		if(PermissionController.hasSelfPermission(this.getActivity(), PERMISSIONS_CAMERA)) {
			getActivityInstance();
			if(this.activity != null) {
				// The result comes back to this fragment's onActivityResult, because
				// startActivityForResult is called on the fragment rather than the activity.
				Intent intent = new Intent(this.activity, CustomCameraActivity.class);
				intent.putExtra("folderName", folderName);
				intent.putExtra("imageFileName", imageFileName);

				intent.putExtra("useBackCamera", useBackCamera);

				startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			}
		}
		else {
			if(shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

			}
			// A grant does not reopen the camera, since onRequestPermissionsResult does nothing on
			// success.
			requestPermissions(PERMISSIONS_CAMERA,REQUEST_CAMERA);
		}
	}
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

       	getActivityInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        getActivityInstance();

        // Only results for the request code used by OpenCamera are handled; others are ignored.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    // Entries after the first already start with a comma, so plain concatenation
                    // gives a comma-separated list, and an empty list gives an empty string.
                    ArrayList<String> paths = data.getStringArrayListExtra("paths");
                    String allPaths = "";
                    for (String path : paths) {
                        allPaths += path;
                    }
					if(this.iCustomCameraCallback != null) {
	                    this.iCustomCameraCallback.CaptureImageComplete(allPaths);
					}
                } else if (resultCode == Activity.RESULT_CANCELED) {
					if(this.iCustomCameraCallback != null) {
	                    this.iCustomCameraCallback.CaptureImageCancel();
					}
                } else {
					// Result codes other than OK and cancelled count as a failure.
					if(this.iCustomCameraCallback != null) {
						this.iCustomCameraCallback.CaptureImageFail();
					}
                }
            } catch(Exception e) {
				// Any exception while reading the result, such as one from null data or a missing
				// list, is reported as a failure instead of being thrown.
				if(this.iCustomCameraCallback != null) {
					this.iCustomCameraCallback.CaptureImageFail();
				}

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       	
        getActivityInstance();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// For the camera request a grant is not acted on; other request codes go to the
		// superclass.
		if(requestCode == REQUEST_CAMERA) {
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			}
		}
		else {
		 	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Replaces any earlier callback; null turns notifications off, since every call site checks
     * for it.
     */
    public void setCameraCallbackListener(final ICustomCameraCallback v) {
    	this.iCustomCameraCallback = v;
    }
}
