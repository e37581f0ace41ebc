/*
 * Exposes static calls that drive one Flashlight fragment from the activity Unity reports as
 * current. The constructor must run first, since it stores that activity, and init must run before
 * the on, off and release calls, which use the fragment it creates. Each call posts its work with
 * runOnUiThread, so the fragment and camera are used on the UI thread. isDebug decides whether a
 * toast reports each call.
 */
package com.lorvimex.androidplugin.flashlight;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class FlashlightPlugin {
	private static Activity activity;
	private static boolean isDebug = true;
	private static Flashlight flashlightController;
	
	public FlashlightPlugin() 
	{		
		activity = UnityPlayer.currentActivity;
	}
	
	/**
	 * 0 turns debug toasts off; any other value turns them on and shows it, e.g. 2 gives "enable
	 * debug 2".
	 */
	public static void SetDebug(final int val)
	{	
		activity.runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	if (val == 0)
				{
				    isDebug = false;
				}
				else
				{
					isDebug = true;
					Toast.makeText(activity, "[FlashlightPlugin] enable debug " + val , Toast.LENGTH_SHORT).show();
				}
		    }
		});
	}
	
	public static void init()
	{
		activity.runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	// Each call creates and adds a new fragment and replaces the reference that the
		    	// other calls use.
		    	flashlightController = new Flashlight();
		    	// The pending commit is run at once, so the fragment opens its camera in
		    	// onActivityCreated within this runnable, before the next call.
		    	activity.getFragmentManager().beginTransaction().add(flashlightController, "flashlightController").commit();
		    	activity.getFragmentManager().executePendingTransactions();
		    	
		    	if (isDebug) { 
		    		Toast.makeText(activity, "[FlashlightPlugin] Init", Toast.LENGTH_SHORT).show();
    			}
		    }
		});
	}

	public static void releaseFlashlight()
	{
		activity.runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	 if (isDebug) { 
		    		 Toast.makeText(activity, "[FlashlightPlugin] releasing flash light", Toast.LENGTH_SHORT).show();
			     }
		    	 
		    	 flashlightController.stopCamera();
		    }
		});
	}

	public static void setFlashlightOff()
	{
		activity.runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	 if (isDebug) { 
		    		 Toast.makeText(activity, "[FlashlightPlugin] turning flash light off", Toast.LENGTH_SHORT).show();
			     }
		    	 
		    	 flashlightController.setFlashlightOff();
		    }
		});
	}

	public static void setFlashlightOn()
	{
		activity.runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	 if (isDebug) { 
		    		 Toast.makeText(activity, "[FlashlightPlugin] turning flash light on", Toast.LENGTH_SHORT).show();
			     }
		    	 
		    	 flashlightController.setFlashlightOn();
		    }
		});
	}
}
