/*
 * Exposes static entry points, called from Unity, that run device utilities on the Android UI
 * thread of UnityPlayer.currentActivity. The constructor fills the shared static activity and
 * Utils, so one instance must be created before any static method is called. Void methods post a
 * Runnable and return at once. Methods that return a value wrap the work in a FutureTask, post it
 * with runOnUiThread and wait in get() until the UI thread has run it. While isDebug is set, most
 * methods also post a short Toast naming the call.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.os.Build;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class UtilsPlugin{
	/**
	 * Prefix put before the text of some debug toasts so they can be told apart from toasts of
	 * other plugins.
	 */
	protected static final String TAG = "[UtilsPlugin] ";
	private static Activity activity;
	private static Utils utils;
	/**
	 * Starts true, so debug toasts show until SetDebug(0) runs. The posted runnables read it on
	 * the UI thread, while hasActiveInternetConnection reads it on the calling thread.
	 */
	private static boolean isDebug = true;
	public UtilsPlugin()
	{
		// Both fields are static, so constructing a later instance replaces the activity and Utils
		// used by every static method.
		activity = UnityPlayer.currentActivity;
		utils = new Utils(activity);
	}

	/**
	 * The flag changes only when the posted runnable runs, so runnables queued before it still
	 * read the old value. Any nonzero value turns debugging on: for example, 2 shows
	 * "[UtilsPlugin] enable debug 2".
	 */
	public static void SetDebug(int val)
	{
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if(val == 0)
				{
					isDebug = false;
				}
				else
				{
					isDebug = true;
					Toast.makeText(activity, TAG+"enable debug "+val,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Returns the string produced by Utils.createFolder for folderName and dir, computed on the UI
	 * thread while the caller waits. If the caller is already on the UI thread, runOnUiThread runs
	 * the task at once, so get() returns without blocking.
	 */
	public static String createFolder(final String folderName,final int dir){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug) {
					Toast.makeText(activity, TAG + "creating Folder...", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Stays empty when the task fails. An exception from Utils.createFolder comes out of get()
		// as an ExecutionException, which is only printed, so the caller receives an empty string.
		String result="";
		FutureTask future = new FutureTask(new Callable<String>()
		{
			@Override
			public String call() throws Exception {
				return  utils.createFolder(folderName,dir);
			}
		});

		// The task is posted after the toast runnable from the same thread, so the toast is queued
		// first.
		activity.runOnUiThread(future);

		try {
			result = (String) future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void	decreaseMusicVolume() {
		activity.runOnUiThread(new Runnable(){
			public void run() {
				utils.decreaseMusicVolume();
				if(isDebug) {
					Toast.makeText(activity, TAG + "decreaseMusicVolume", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * val is passed to Utils unchanged, and the toast is shown only after the Utils call returns.
	 */
	public static void decreaseMusicVolumeByValue(final int val){
		activity.runOnUiThread(new Runnable(){
			public void run(){
				utils.decreaseMusicVolumeByValue(val);
				if(isDebug) {
					Toast.makeText(activity, TAG+"decreaseMusicVolumeByValue", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Reads the value from Utils on the UI thread through a FutureTask. If the task throws or the
	 * wait is interrupted, the caller gets 0.
	 */
	public static int getAlwaysFinishActivity() {
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if(isDebug) {
					Toast.makeText(activity, "getting Always Finish Activity", Toast.LENGTH_SHORT).show();
				}
			}
		});

		int value=0;
		FutureTask future = new FutureTask(new Callable<Integer>()
		{
			@Override
			public Integer call() throws Exception {
				return  utils.getAlwaysFinishActivity();
			}
		});

		activity.runOnUiThread(future);

		try {
			// get() returns an Object; the cast unboxes the Integer that the Callable returned.
			value = (int) future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Follows the same FutureTask hand-off as the other getters even though it only reads
	 * Build.VERSION.RELEASE. An empty string means the wait failed.
	 */
	public static String getAndroidVersion(){
		activity.runOnUiThread(new Runnable(){
			public void run(){
				if(isDebug)
					Toast.makeText(activity,"getting android version...", Toast.LENGTH_SHORT).show();
			}
		});

		String result="";
		FutureTask future = new FutureTask(new Callable<String>()
		{
			@Override
			public String call() throws Exception {
				return  Build.VERSION.RELEASE;
			}
		});

		activity.runOnUiThread(future);

		try {
			result = (String) future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getDCIMPath() {
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if(isDebug) {
					Toast.makeText(activity, "getting DCIM Path...", Toast.LENGTH_SHORT).show();
				}
			}
		});

		String result="";
		FutureTask future = new FutureTask(new Callable<String>()
		{
			@Override
			public String call() throws Exception {
				return  utils.getDCIMPath();
			}
		});

		activity.runOnUiThread(future);

		try {
			result = (String) future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the application context's package name, read on the UI thread. It returns an empty
	 * string if the task throws or the wait is interrupted.
	 */
	public static String getPackageId(){
		activity.runOnUiThread(new Runnable(){
			public void run(){
				if(isDebug) {
					Toast.makeText(activity, "getting getPackageId...", Toast.LENGTH_SHORT).show();
				}
			}
		});

		String result="";
		FutureTask future = new FutureTask(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return  activity.getApplicationContext().getPackageName();
			}
		});

		activity.runOnUiThread(future);
		try {
			result = (String) future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getPicturePath() {
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if(isDebug) {
					Toast.makeText(activity, "getting Picture Path...", Toast.LENGTH_SHORT).show();
				}
			}
		});

		String result="";
		FutureTask future = new FutureTask(new Callable<String>()
		{
			@Override
			public String call() throws Exception {
				return  utils.getPicturePath();
			}
		});

		activity.runOnUiThread(future);

		try {
			result = (String) future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Unlike the other getters, it posts no toast before the check. The result toast is posted
	 * after get() returns, so it shows the value being returned, for example
	 * "hasInternetConnectiontrue". If the task fails, false is returned.
	 */
	public static boolean hasActiveInternetConnection() {
		boolean connected=false;

		FutureTask future = new FutureTask(new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception {
				return  utils.hasActiveInternetConnection();
			}
		});

		activity.runOnUiThread(future);

		try {
			connected = (boolean) future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// The toast is posted to the UI thread, since the calling thread may have no looper.
		if(isDebug) {
			// connected is reassigned above, so its value is copied into a final local that the
			// anonymous Runnable is allowed to capture.
			final boolean shown = connected;
			activity.runOnUiThread(new Runnable(){
				public void run() {
					Toast.makeText(activity, "hasInternetConnection" + shown, Toast.LENGTH_SHORT).show();
				}
			});
		}
		return connected;
	}

	/**
	 * The debug toast is shown before Utils hides the loading indicator, and both happen in the
	 * same posted runnable.
	 */
	public static void hideNativeLoading() {
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if(isDebug)
					Toast.makeText(activity, "hideNativeLoading", Toast.LENGTH_SHORT).show();
				utils.hideNativeLoading();
			}
		});
	}

	public static void immersiveOff() {
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if(isDebug) {
					Toast.makeText(activity, "immerssiveOff", Toast.LENGTH_SHORT).show();
				}
				utils.showSystemUI();
			}
		});
	}

	/**
	 * delay is passed to Utils.immerseMode unchanged and also shown in the debug toast.
	 */
	public static void immersiveOn(final int delay) {
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if(isDebug) {
					Toast.makeText(activity, "immerssiveOn, delay "+delay, Toast.LENGTH_SHORT).show();
				}
				utils.immerseMode(delay);
			}
		});
	}

	public static void	increaseMusicVolume() {
		activity.runOnUiThread(new Runnable(){
			public void run() {
				utils.increaseMusicVolume();
				if(isDebug) {
					Toast.makeText(activity, TAG + "increaseMusicVolume", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void	increaseMusicVolumeByValue(final int val) {
		activity.runOnUiThread(new Runnable(){
			public void run() {
				utils.increaseMusicVolumeByValue(val);
				if(isDebug) {
					Toast.makeText(activity, TAG + "increaseMusicVolumeByValue", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void muteBeep(){
		activity.runOnUiThread(new Runnable(){
			public void run() {
				utils.muteBeep();
				if(isDebug) {
					Toast.makeText(activity, TAG+"muteBeep ", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The activity is passed along with the url. Unlike showRatePopup, this method does not check
	 * the url first.
	 */
	public static void openUrl(final String url) {
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if(isDebug)
					Toast.makeText(activity, "openUrl", Toast.LENGTH_SHORT).show();
				utils.openUrl(activity, url);
			}
		});
	}

	/**
	 * Forwards to Utils.setAlwaysFinishAcitivity, and the toast reports val only after that call
	 * returns.
	 */
	public static void setAlwaysFinishActivity(final int val)
	{
		activity.runOnUiThread(new Runnable(){
			public void run() {
				utils.setAlwaysFinishAcitivity(val);
				if(isDebug) {
					Toast.makeText(activity, "setting Always Finish Activity to " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void showNativeLoading(final String message, final boolean isCancelable) {
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if(isDebug) {
					Toast.makeText(activity, "showNativeLoading, message: "+message, Toast.LENGTH_SHORT).show();
				}
				utils.showNativeLoading(activity, message, isCancelable);
			}
		});
	}

	public static void showNativePopup(final String title, final String message) {
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if(isDebug) {
					Toast.makeText(activity, "showNativePopup, title: " + title + " message " + message, Toast.LENGTH_SHORT).show();
				}
				utils.showNativePopup(title,message);
			}
		});
	}

	/**
	 * URLUtil.isValidUrl decides whether the popup is shown. For an invalid url nothing is shown
	 * unless debug is on, and then only a toast reports it. The caller gets no result either way.
	 */
	public static void showRatePopup(final String title, final String message, final String url) {
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if(isDebug) {
					Toast.makeText(activity, "showRatePopup, title: "+title+" message "+message+" url "+url, Toast.LENGTH_SHORT).show();
				}

				if (!URLUtil.isValidUrl(url))
				{
					if(isDebug) {
						Toast.makeText(activity, "showRatePopup has invalid url please fix it! "+url, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					utils.showRatePopup(title,message,url);
				}
			}
		});
	}

	/**
	 * Shown whatever the value of isDebug, since this is the message the caller asked for.
	 */
	public static void showToastMessage(final String message) {
		activity.runOnUiThread(new Runnable(){
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void unMuteBeep(){
		activity.runOnUiThread(new Runnable(){
			public void run() {
				utils.unMuteBeep();
				if(isDebug) {
					Toast.makeText(activity, TAG+" unMuteBeep ", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
