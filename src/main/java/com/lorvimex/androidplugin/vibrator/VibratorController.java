/*
 * A Fragment with no view that owns the Vibrator service and checks a runtime permission before
 * each action. When the host activity is created, onActivityCreated calls init to fetch the
 * Vibrator. Each public method fetches it again while it is still null. isVibrating records that
 * vibrate or vibratePattern started a vibration, and stopVibrate cancels only while it is set.
 * Fetching the service goes through getActivity, so the fragment must be attached first.
 */
package com.lorvimex.androidplugin.vibrator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.Service;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;

import com.lorvimex.androidplugin.utils.PermissionController;

@SuppressLint("NewApi")
public class VibratorController extends Fragment{
	public static final String TAG = "VibratorController";
	/**
	 * Request code that onRequestPermissionsResult matches to pick out the answer to this
	 * fragment's own VIBRATE request.
	 */
	private static final int REQUEST_VIBRATE = 23;
	private static String[] PERMISSIONS_VIBRATE =
		{
			Manifest.permission.VIBRATE
		};
	
	private Vibrator vibrator;
	/**
	 * Set to true after each vibrate or vibratePattern call and cleared only by stopVibrate. It is
	 * not reset when a one-shot duration ends.
	 */
	public boolean isVibrating = false;

	public void init()
	{
		if(checkPermision()){
			if(vibrator == null) vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
		}
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the host activity exists and fetches the Vibrator if checkPermision passes.
		init();
	}

	@Override
	public void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	// Only reports a missing permission when a rationale should be shown and a request was made
	private boolean checkPermision()
	{
		boolean result = true;
		
		if(PermissionController.isMNC())
		{
			if (getActivity().checkSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) 
			{
	            if (getActivity().shouldShowRequestPermissionRationale(Manifest.permission.VIBRATE)) {
	            	
	        		getActivity().requestPermissions(PERMISSIONS_VIBRATE,REQUEST_VIBRATE);
	        		result = false;
	            }
	        }
		}
		
		return result;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
	    switch (requestCode) {
	        case REQUEST_VIBRATE: {
	            // Only grantResults[0] is read, since the request asks for a single permission. An
	            // interrupted request answers with none.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	
	            } 
	            break;
	        }
	        default:
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	            break;
	    }
	}
	
	/**
	 * Reports whether the device has a vibrator. It returns false without querying the device when
	 * checkPermision returns false.
	 */
	public boolean checkVibrator()
	{
		boolean result = false;
		
		if(checkPermision()){
			if(vibrator == null)
			{
				vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
			}
			
			if(vibrator != null)
			{
				vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
			}
	
			result = vibrator.hasVibrator();		
		}
		
		return result;
	}
	
	public void stopVibrate()
	{
		if(checkPermision()){			
			if(vibrator == null)
				vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
			// isVibrating is cleared before cancel, so a second stopVibrate with no vibrate call
			// in between does nothing.
			if(vibrator != null && isVibrating)
			{
				isVibrating = false;
				vibrator.cancel();
			}
		}
		
	}

	public void vibrate(long duration){
		if (checkPermision()) {
			if (vibrator == null)
				vibrator = (Vibrator) getActivity()
						.getSystemService(Service.VIBRATOR_SERVICE);
			if (vibrator != null) {
				// duration is in milliseconds, so vibrate(500) runs the motor for half a second.
				vibrator.vibrate(duration);
				isVibrating = true;
			}

		}
	}
	
	public void vibratePattern(long[] pattern)
	{
		if(checkPermision()){
			if(vibrator == null)
				vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
			if(vibrator != null)
			{
				// Repeat index 0 makes the pattern loop from its first entry until cancel is
				// called. Entries are milliseconds and alternate between off and on, starting with
				// a delay: {0, 200, 100} vibrates 200 ms, pauses 100 ms, then repeats.
				vibrator.vibrate(pattern,0);
				isVibrating = true;
			}
		}
	}
}
