/*
 * Static entry points that drive one MediaScannerController fragment, using the activity taken
 * from UnityPlayer.currentActivity. The constructor stores that activity, and every static method
 * posts its work to it with runOnUiThread, so an instance must be constructed first. init adds the
 * fragment, and scan and setCallbackListener call into it, so they need init to have run. isDebug
 * is true by default and shows a toast for each step.
 */
package com.lorvimex.androidplugin.mediaScanner;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class MediaScannerPlugin {

	private static Activity activity;
	private static boolean isDebug = true;
	private static MediaScannerController mediaScannerController;
	
	public MediaScannerPlugin(){
		activity = UnityPlayer.currentActivity;
	}
	
	/**
	 * Any nonzero val enables debug toasts and shows one that includes the value; 0 turns them
	 * off. The flag changes on the UI thread, so it applies to tasks posted after this one.
	 */
	public static void SetDebug(final int val){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(val == 0){
					isDebug = false;	
				}
				else{
					isDebug = true;
					Toast.makeText(activity, "[MediaScannerPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});		
	}
	
	public static void init(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mediaScannerController = new MediaScannerController();
				activity.getFragmentManager()
						.beginTransaction()
						.add(mediaScannerController,
								"mediaScannerController")
						.commit();
				// Attach the controller now: a scan posted right after init may run before a posted
				// commit would.
				activity.getFragmentManager().executePendingTransactions();
				if(isDebug){
					Toast.makeText(activity, "[MediaScannerPlugin] Init", Toast.LENGTH_SHORT).show();
				}

			}
		});	
	}
	
	/**
	 * The posted task calls the controller directly, so init must already have created it.
	 */
	public static void scan(final String absolutePath, final String mimeType){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "[MediaScannerPlugin] scan media absolutePath " + absolutePath + " mimetype " + mimeType, Toast.LENGTH_SHORT).show();
				}
				mediaScannerController.scan(absolutePath, mimeType);
			}
		});
	}
	
	/**
	 * The listener is stored on the fragment, and scan copies it into each new scan client, so
	 * changing it later leaves scans already started with their old callback.
	 */
	public static void setCallbackListener(final IMediaScannerCallback iMediaScannerCallback){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mediaScannerController.setCallbackListener(iMediaScannerCallback);
				if(isDebug){
					Toast.makeText(activity, "[MediaScannerPlugin] setCallbackListener", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
