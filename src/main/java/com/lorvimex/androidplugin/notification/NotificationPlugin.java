/*
 * Exposes static entry points that a Unity player calls to schedule, cancel, reload and query
 * local notifications. Each entry point posts its work to the activity's UI thread with
 * runOnUiThread, then forwards the arguments to one shared NotificationController fragment. The
 * static isDebug flag is read on that thread: it is passed to the controller as a trailing 1 or 0
 * and also decides whether a Toast echoes the call. An instance must be constructed first so that
 * activity is set, and init must be called before the other methods so the controller exists when
 * their runnables run. Only isOpenUsingNotification blocks its caller until the UI thread answers;
 * the other methods return at once.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class NotificationPlugin {
	/**
	 * Set only by the constructor; every static method dereferences it, so calling any of them
	 * before an instance exists fails.
	 */
	private static Activity activity;
	/**
	 * Created by init and then read only inside UI-thread runnables, so each access happens on the
	 * thread that created it.
	 */
	private static NotificationController notificationController;
	/**
	 * Starts true, so until SetDebug(0) has run, every call shows a Toast and passes 1 to the
	 * controller.
	 */
	private static boolean isDebug =true;
	
	/**
	 * Captures Unity's current activity into the static field; each new instance overwrites the
	 * value used by all static methods.
	 */
	public NotificationPlugin()
	{
		activity = UnityPlayer.currentActivity;
	}
	
	/**
	 * Any nonzero value enables debug: for example, val = 2 sets isDebug to true and shows "enable
	 * debug 2". Only 0 disables it. The write happens in the posted runnable, so calls queued
	 * earlier from the same thread still see the old value.
	 */
	public static void SetDebug(final int val)
	{
		activity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 if(val == 0)
		    		 isDebug = false;
		    	 else
		    	 {
		    		 isDebug = true;
		    		 Toast.makeText(activity,"[NotificationPlugin] enable debug "+ val,Toast.LENGTH_SHORT).show(); 
		    	 }
		     }
		});
	}

	public static void cancelScheduledNotification(final int requestCode) {
		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				// showToast records whether debug was on when this runnable ran, and is passed to
				// the controller as 1 or 0.
				boolean showToast = false;
				if(isDebug)
		    	{
					showToast = true;
		    		Toast.makeText(activity,"LocalNotification: canceling Notification requestCode "+ requestCode,Toast.LENGTH_SHORT).show(); 
		    	 }
				notificationController.cancelScheduledNotification(requestCode,showToast?1:0);
			}
		});
	}

	public static void clearAllScheduledNotification() {
		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				// Removal happens before the Toast, so the message only appears after
				// removeAllSaveAlarm has returned.
				notificationController.removeAllSaveAlarm();
				if(isDebug)
		    		Toast.makeText(activity,"LocalNotificationPlugin: clearAllScheduledNotification",Toast.LENGTH_SHORT).show(); 
			}
		});
	}

	public static void init() {	
		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				// Each call builds a new controller and adds it under the same fragment tag, and
				// the static field points to the newest one.
				notificationController = new NotificationController();
				// commit only schedules the attach, so it is carried out at once: the fragment's
				// lifecycle callbacks have run before the next posted call uses the controller.
				activity.getFragmentManager().beginTransaction().add(notificationController, "notificationController").commit();
				activity.getFragmentManager().executePendingTransactions();
				if(isDebug)
		    		Toast.makeText(activity,"[NotificationPlugin] init",Toast.LENGTH_SHORT).show(); 
			}
		});
        
	}
	
	/**
	 * Reads the controller's extra on the UI thread and waits for it.
	 * Returns 0 if the wait fails.
	 */
	public static int isOpenUsingNotification() {
	 int result = 0;
	 	// The FutureTask lets the Callable run as a Runnable on the UI thread while the calling
	 	// thread keeps a handle to its result.
	 	FutureTask<Integer> futureTask = new FutureTask<Integer>(
		new Callable<Integer>() {
		  @Override
		  public Integer call() throws Exception {
			  // Runs on the UI thread, so it reads the controller on the same thread that created
			  // it.
			  return notificationController.GetExtra();
		        }
		    });
		activity.runOnUiThread(futureTask);
		  try {
			// Blocks the calling thread until the UI thread has run the task. If GetExtra throws,
			// get wraps the error in an ExecutionException and result keeps its initial 0.
			result = futureTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
		
		
	}
	
	public static void loadNotification() {
		activity.runOnUiThread(new Runnable() {
			  public void run() {
				  notificationController.loadAlarms();
				  if(isDebug)
			    		Toast.makeText(activity,"[NotificationPlugin] load notifications",Toast.LENGTH_SHORT).show(); 
			  }
		});
	}

	
	/**
	 * Forwards day, hour, minute, sec and amOrPm unchanged to the controller; the two branches
	 * differ only in the trailing debug argument.
	 */
	public static void scheduleAfterDay(final String notificationTitle, final int requestCode, final int day, final int hour, final int minute, final int sec, final int amOrPm, final String notificationMessage,final String notificationTickerMessage, final boolean enableVibrate, final boolean enableSound) {
		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				// The debug state is turned into 1 or 0 here rather than passing the boolean,
				// matching the int parameter the controller takes.
				if(isDebug)
					notificationController.scheduleNotificationAfterDay(notificationTitle,requestCode,day,hour,minute,sec,amOrPm,notificationMessage,notificationTickerMessage,enableVibrate,enableSound,1);
				else
					notificationController.scheduleNotificationAfterDay(notificationTitle,requestCode,day,hour,minute,sec,amOrPm,notificationMessage,notificationTickerMessage,enableVibrate,enableSound,0);
				if(isDebug)
		    		Toast.makeText(activity,"start scheduleNotificationAfterDay intent notificationTitle" + notificationTitle + " notificationMessage  "+notificationMessage + 
		    				" notificationTickerMessage " + notificationTickerMessage+ 
		    				" day " + day +
		    				" hour " + hour +
		    				" minute " + minute + 
		    				" sec " + sec + 
		    				" am or pm " + amOrPm, Toast.LENGTH_SHORT).show();
			}
		});				
	}

	/**
	 * Same pattern as scheduleAfterDay but without a day count, calling the controller's every-day
	 * variant.
	 */
	public static void scheduleEveryDay(final String notificationTitle, final int requestCode, final int hour, final int minute, final int sec, final int amOrPm, final String notificationMessage,final String notificationTickerMessage, final boolean enableVibrate, final boolean enableSound) {
		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				if(isDebug)
					notificationController.scheduleNotificationEveryDay(notificationTitle,requestCode,hour,minute,sec,amOrPm,notificationMessage,notificationTickerMessage,enableVibrate,enableSound,1);
				else
					notificationController.scheduleNotificationEveryDay(notificationTitle,requestCode,hour,minute,sec,amOrPm,notificationMessage,notificationTickerMessage,enableVibrate,enableSound,0);		
				if(isDebug)
		    		Toast.makeText(activity,"start scheduleEveryDay intent notificationTitle" + notificationTitle + " notificationMessage  "+notificationMessage+ 
		    				" notificationTickerMessage " + notificationTickerMessage+ 
		    				" hour " + hour +
		    				" minute " + minute + 
		    				" sec " + sec + 
		    				" am or pm " + amOrPm, Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	/**
	 * Passes year, month, week and day as separate fields to the controller's long-time variant;
	 * no amOrPm is taken.
	 */
	public static void scheduleLongTime(final String notificationTitle, final int requestCode, final int year, final int month, final int week, final int day, final int hour, final int minute, final int sec, final String notificationMessage, final String notificationTickerMessage, final boolean enableVibrate, final boolean enableSound) {
		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				if(isDebug)
					notificationController.scheduleNotificationLongTime(notificationTitle,requestCode,year,month,week,day,hour,minute,sec,notificationMessage,notificationTickerMessage,enableVibrate,enableSound,1);
				else
					notificationController.scheduleNotificationLongTime(notificationTitle,requestCode,year,month,week,day,hour,minute,sec,notificationMessage,notificationTickerMessage,enableVibrate,enableSound,0);		
				if(isDebug)
					Toast.makeText(activity,"start scheduleNotificationLongTime intent notificationTitle" + notificationTitle + " notificationMessage  "+notificationMessage+ 
		    				" notificationTickerMessage " + notificationTickerMessage+ 
		    				"year" + year +
		    				" month " + month +
		    				" weeks " + week +
		    				" day " + day +
		    				" hour " + hour +
		    				" minute " + minute +
		    				" sec " + sec + 
		    				" am or pm ", Toast.LENGTH_SHORT).show();
					
			  
			}
		});
	}

	/**
	 * The argument order differs from the controller's: requestCode moves to second place and
	 * delay goes just before the debug flag, so changes to either signature must keep this mapping
	 * in step.
	 */
	public static void scheduleNotification(final String notificationTitle, final String notificationMessage, final String notificationTickerMessage, final int delay, final boolean enableVibrate, final boolean enableSound,final int requestCode) {
		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				if(isDebug)
		    	{
					notificationController.scheduleNotification(notificationTitle,requestCode,notificationMessage,notificationTickerMessage,enableVibrate,enableSound,delay,1);
		    	}
		    	else
		    	{
		    		notificationController.scheduleNotification(notificationTitle,requestCode,notificationMessage,notificationTickerMessage,enableVibrate,enableSound,delay,0);
		    	}
		    	if(isDebug)
		    	{
		    		Toast.makeText(activity,"start scheduleNotification intent notificationTitle" + notificationTitle + " notificationMessage  "+notificationMessage+ 
		    				" notificationTickerMessage " + notificationTickerMessage+ 
		    				" delay " + delay, Toast.LENGTH_SHORT).show();
		    	}	
			}
		});
	}

	
	/**
	 * Uses the controller's short-time variant with a day count and a time of day, but no amOrPm.
	 */
	public static void scheduleShortTime(final String notificationTitle, final int requestCode, final int day, final int hour, final int minute, final int sec, final String notificationMessage,final String notificationTickerMessage, final boolean enableVibrate, final boolean enableSound) {
		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				if(isDebug)
		    	{
					notificationController.scheduleNotificationShortTime(notificationTitle,requestCode,day,hour,minute,sec,notificationMessage,notificationTickerMessage,enableVibrate,enableSound,1);
		    	}
		    	else
		    	{
		    		notificationController.scheduleNotificationShortTime(notificationTitle,requestCode,day,hour,minute,sec,notificationMessage,notificationTickerMessage,enableVibrate,enableSound,0);		
		    	}
		    	if(isDebug)
		    	{
		    		Toast.makeText(activity,"start scheduleNotificationShortTime intent notificationTitle" + notificationTitle + " notificationMessage  "+notificationMessage+ 
		    				" notificationTickerMessage " + notificationTickerMessage+ 
		    				" day " + day +
		    				" hour " + hour +
		    				" minute " + minute + 
		    				" sec " + sec, Toast.LENGTH_SHORT).show();
		    	}
			}
		});
	}

	/**
	 * Calls the scheduleNotification overload that takes hour, minute, sec and amOrPm. This is not
	 * the delay-based overload used by the scheduleNotification method above.
	 */
	public static void scheduleSpecificNotification(final String notificationTitle, final int requestCode, final int hour, final int minute, final int sec, final int amOrPm , final String notificationMessage, final String notificationTickerMessage, final boolean enableVibrate, final boolean enableSound) {
		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				if(isDebug)
		    	{
					notificationController.scheduleNotification(notificationTitle,requestCode,hour,minute,sec,amOrPm,notificationMessage,notificationTickerMessage,enableVibrate,enableSound,1);
		    	}
		    	else
		    	{
		    		notificationController.scheduleNotification(notificationTitle,requestCode,hour,minute,sec,amOrPm,notificationMessage,notificationTickerMessage,enableVibrate,enableSound,0);
		    	}
		    	if(isDebug)
		    	{
		    		Toast.makeText(activity,"start scheduleNotification intent notificationTitle" + notificationTitle + " notificationMessage  "+notificationMessage+ 
		    				" notificationTickerMessage " + notificationTickerMessage+ 
		    				" hour " + hour +
		    				" minute " + minute + 
		    				" sec " + sec + 
		    				" am or pm " + amOrPm, Toast.LENGTH_SHORT).show();
		    	}
			}
		});
	}

	/**
	 * The callback is stored on the controller on the UI thread, so it only takes effect once
	 * init's controller exists.
	 */
	public static void setNotificationCallbackListener(final INotificationCallback notificationCallback) {
		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				notificationController.setNotificationCallback(notificationCallback);
				if(isDebug)
		    		Toast.makeText(activity,"[NotificationPlugin] setNotificationCallback",Toast.LENGTH_SHORT).show(); 
			}
		});
	}


	
	
}
