/*
 * Static entry points, called from Unity, that forward vibration requests to a VibratorController
 * fragment on the UI thread. The constructor stores UnityPlayer.currentActivity and init attaches
 * the controller, so both must run before stopVibrate or either vibrate overload. Those methods
 * read the static vibratorController inside their posted runnables. Runnables posted from one
 * thread run in order, so a vibrate call made right after init finds the controller set.
 */
package com.lorvimex.androidplugin.vibrator;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

public class VibratorPlugin
{
	private static Activity activity;
	private static VibratorController vibratorController;
	/**
	 * Starts true, so every call shows a debug toast until SetDebug(0) runs on the UI thread.
	 */
	private static boolean isDebug = true;
	
	public VibratorPlugin()
	{
		activity = UnityPlayer.currentActivity;
	}
	
	/**
	 * Any nonzero val turns debugging on and shows a confirming toast. 0 turns it off silently.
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
					Toast.makeText(activity, "[VibratorPlugin] enable debug "+val,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public static void init()
	{
		activity.runOnUiThread(new Runnable(){
			public void run() {
				// Replaces the static reference. A controller added by an earlier init stays in
				// the fragment manager but is no longer reached from this class.
				vibratorController = new VibratorController();
				// Adds the controller as a fragment with no view under the tag
				// "vibratorController". Each init call adds another instance. The commit is executed
				// at once, so the controller is attached before the next call runs.
				activity.getFragmentManager().beginTransaction().add(vibratorController,"vibratorController").commit();
				activity.getFragmentManager().executePendingTransactions();
				
				if(isDebug) {
					Toast.makeText(activity, "[VibratorPlugin] init", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public static void stopVibrate()
	{
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if(isDebug) {
					Toast.makeText(activity, "[VibratorPlugin] stopVibrate", Toast.LENGTH_SHORT).show();
				}
				vibratorController.stopVibrate();
			}
		});
	}
	
	/**
	 * The pattern loops until stopVibrate is called. The debug toast prints it with
	 * Arrays.toString, for example "[0, 200, 100]".
	 */
	public static void vibrate(long[] pattern)
	{
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if(isDebug) {
					Toast.makeText(activity, "[VibratorPlugin] vibrate, pattern " + Arrays.toString(pattern), Toast.LENGTH_SHORT).show();
				}
				vibratorController.vibratePattern(pattern);
			}
		});
	}

	/**
	 * Runs a single vibration of duration milliseconds through the controller.
	 */
	public static void vibrate(long duration)
	{
		activity.runOnUiThread(new Runnable(){
			public void run() {
				if(isDebug) {
					Toast.makeText(activity, "[VibratorPlugin] vibrate, duration " + duration, Toast.LENGTH_SHORT).show();
				}
				vibratorController.vibrate(duration);
			}
		});
	}
}
