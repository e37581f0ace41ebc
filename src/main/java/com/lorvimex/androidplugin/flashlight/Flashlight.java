/*
 * Toggles the camera torch from a fragment with no view. Turning it on opens the legacy Camera,
 * sets torch flash mode and starts a preview into an offscreen texture; turning it off sets flash
 * mode off and stops the preview. Init opens the camera in onActivityCreated, and getCamera opens
 * it again after stopCamera has released it. isFlashlightOn records the state, so the on and off
 * calls act only on a change, and onOffFlashLight picks between them. The on, off and toggle
 * actions run checkPermision first; when that issues a request, the action has no effect for that
 * call.
 */
package com.lorvimex.androidplugin.flashlight;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Bundle;

import com.lorvimex.androidplugin.utils.PermissionController;
import com.lorvimex.androidplugin.utils.Utils;

import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
public class Flashlight extends Fragment {
	public static final String TAG = "Flashlight";
	/**
	 * Set true only after startPreview returns and false only after stopPreview, so it follows the
	 * preview rather than the parameters.
	 */
	private boolean isFlashlightOn = false;
	/**
	 * Read when the camera opens; setFlashlightOn rereads it before changing the mode, and
	 * setFlashlightOff reuses the copy that was left.
	 */
	private Parameters params;
	private Camera camera;
	private SurfaceTexture surfaceTexture;
	private Utils utils;
	//Permission variables
	private static final int REQUEST_CAMERA_FLASH_LIGHT = 66;
	private static final int REQUEST_CAMERA = 65;
	private static String[] PERMISSIONS_CAMERA_FLASH_LIGHT = { Manifest.permission.CAMERA, Manifest.permission.FLASHLIGHT };
	
	private void Init(){
		utils = new Utils(getActivity());
		getCamera();
	}
	
	// Reports a missing permission after requesting it
	private boolean checkPermision(){
		// Returns false only when a request was just issued, for the first permission missing.
		boolean hasPermission = true;
		if (PermissionController.isMNC()){
			// Only one permission is requested per call: while CAMERA is missing, FLASHLIGHT is
			// not checked, so a later call after that grant may then request FLASHLIGHT.
			if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				getActivity().requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA);
				hasPermission = false;
			}
			else if (getActivity().checkSelfPermission(Manifest.permission.FLASHLIGHT) != PackageManager.PERMISSION_GRANTED) {
				getActivity().requestPermissions(new String[] {Manifest.permission.FLASHLIGHT}, REQUEST_CAMERA_FLASH_LIGHT);
				hasPermission = false;
			}
		}
		
		return hasPermission;
	}
	
	/**
	 * Does nothing while a camera is held. If Camera.open throws, the exception is dropped and
	 * camera stays null, which hasFlash then reports as no flash.
	 */
	private void getCamera() {
		if (camera == null) {
			try {
				camera = Camera.open();
				params = camera.getParameters();
			} catch (RuntimeException e) {

			}
		}
	}
	
	private boolean hasFlash() {
		if (camera == null)
			return false;

		Parameters parameters = camera.getParameters();

		if (parameters.getFlashMode() == null) {
			return false;
		}

		List<String> supportedFlashModes = parameters.getSupportedFlashModes();
		// && binds tighter than ||, so the last case is a one-entry list holding only off: ["off"]
		// gives false, while ["off", "torch"] gives true.
		if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Parameters.FLASH_MODE_OFF)) {
			return false;
		}

		return true;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    Init();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * Checks twice, first the system feature and then the opened camera's own modes; either
	 * failure shows the same popup. The on and off calls repeat the permission check.
	 */
	public void onOffFlashLight(){
		if (checkPermision()){
			// First check if device is supporting flashlight or not  
            if (!getActivity().getApplicationContext().getPackageManager()    
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {    
                // device doesn't support flash, show alert message
				utils.showNativePopup("Error:", "Flash light is not available in this android device");
            }
            else {
            	getCamera();
                // Check if camera flash exists     
                if (hasFlash()) {
	                // Toggle flashLight
	                if (isFlashlightOn){
	                	setFlashlightOff();
	                }
	                else{
	                	setFlashlightOn();
	                }
                }
                else
                {
                	utils.showNativePopup("Error:", "Flash light is not available in this android device");
                }
            }
		}
	}
	
	/**
	 * Neither branch acts on the result; the call that made the request has already returned, so
	 * the flashlight action must be called again after a grant.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case REQUEST_CAMERA_FLASH_LIGHT: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                // nothing further to do once granted
	            }
	            return;
	        }
	        case REQUEST_CAMERA:{
	        	// If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                // nothing further to do once granted
	            }
	            return;
	        }
	        default:
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	public void setFlashlightOff(){
		if (checkPermision())
		{
			// Turn OFF FlashLight
		    if (camera != null && params != null)
		    {
		        if (hasFlash() && isFlashlightOn)
		        {
			        // Flash mode is turned off before the preview stops, and the camera stays open
			        // so the next setFlashlightOn reuses it.
			        params.setFlashMode(Parameters.FLASH_MODE_OFF);
			        camera.setParameters(params);
			        camera.stopPreview();
			        isFlashlightOn = false;
		        }
		    }
		}
	}
	
	public void setFlashlightOn(){
		if (checkPermision())
		{
			if (camera == null || params == null)
			{
				getCamera();
			}
			
			// hasFlash is false when getCamera could not open a camera, so camera is non-null past
			// this check.
			if (hasFlash() && !isFlashlightOn)
			{
				// Turn ON FlashLight
				params = camera.getParameters();
				params.setFlashMode(Parameters.FLASH_MODE_TORCH);
				
				// The first supported preview size is taken, since the frames only go to an
				// offscreen texture.
				List<Size> sizes = params.getSupportedPreviewSizes();              
	            Size mSize = sizes.get(0);
	            params.setPreviewSize(mSize.width, mSize.height);
	            
				camera.setParameters(params);  
				try {
					// startPreview needs a target, and an unattached texture provides one without
					// any view on screen. It is made once and serves every later toggle.
					if (surfaceTexture == null) surfaceTexture = new SurfaceTexture(0);
					camera.setPreviewTexture(surfaceTexture);
					camera.startPreview();
					isFlashlightOn = true;
				} catch (IOException e) {

					// After this failure isFlashlightOn stays false, so the next toggle tries
					// turning on again.
					e.printStackTrace();
				} 
			}
		}
	}

	/**
	 * Setting camera to null lets getCamera open it again on the next on or toggle call.
	 */
	public void stopCamera(){
		if (camera != null){
			camera.release();
			camera = null;
		}
		
	}
}
