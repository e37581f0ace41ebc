/*
 * Exposes the preference controller to Unity as static methods, using UnityPlayer.currentActivity
 * as the host. The constructor must run before any static call because it sets the activity. init
 * must run before any load or save because it creates and attaches the SharedPrefController
 * fragment. Every controller call is posted to the UI thread. Load methods wrap the call in a
 * FutureTask and block the caller until it finishes, while save methods return at once and the
 * write happens later. The shared isDebug flag decides whether a toast is shown for each
 * operation.
 */
package com.lorvimex.androidplugin.sharedpref;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class SharedPrefPlugin {
	
	
	/**
	 * Read and written only inside UI-thread runnables, so a SetDebug call takes effect for every
	 * toast posted after it.
	 */
	static private boolean isDebug =true;
	static private Activity activity;
	static private SharedPrefController sharedPrefController;


	/**
	 * default constructor
	 */
	public SharedPrefPlugin(){
		// A static field set from an instance constructor: creating one instance sets the activity
		// for every static method.
		activity = UnityPlayer.currentActivity;
	}

	/**
	 * 0 disable, others enable
	 * @param val
	 */
	static public void SetDebug(final int val){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(val == 0){
					isDebug  = false;
				}else{
					isDebug = true;
					Toast.makeText(activity, "[SharedPrefPlugin] enable debug "+val,Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
	}
	
	
	/**
	 * init shared pref plug in
	 */
	static public void init(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The fragment transaction commits asynchronously, so it is run at once: the
				// controller gets its activity in onActivityCreated before this runnable returns.
				sharedPrefController = new SharedPrefController();
				 // The fragment is added without a view under the tag "sharedPrefController". Each
				 // call to init adds another instance and replaces the static reference.
				 activity.getFragmentManager().beginTransaction().add(sharedPrefController,"sharedPrefController").commit();
				 activity.getFragmentManager().executePendingTransactions();
				 if(isDebug)Toast.makeText(activity, "[SharedPrefPlugin] Init",Toast.LENGTH_SHORT).show();
				
			}
		});
		
	}

	/**
	 * load array string data from shared pref
	 * @param sharedPrefname
	 * @param dataKey
	 * @return
	 */
	static public ArrayList<String> loadArrayString(final String sharedPrefname,final String dataKey){
		// The toast runnable is posted before the FutureTask, so the UI thread runs it first.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(isDebug)Toast.makeText(activity, "[SharedPrefPlugin] load array string value sharedPrefname "+sharedPrefname+" dataKey "+dataKey,Toast.LENGTH_SHORT).show();
				
			}
		});
		ArrayList<String> result = null;
		
		// The lookup runs on the UI thread, and get() blocks the caller until it completes. If the
		// lookup throws or the wait is interrupted, the stack trace is printed and null is
		// returned.
		FutureTask<ArrayList<String>> future = new FutureTask<ArrayList<String>>(
				new Callable<ArrayList<String>>() {
					public ArrayList<String> call() throws Exception {
						return sharedPrefController.loadArrayString(sharedPrefname, dataKey);
					}
				});
		activity.runOnUiThread(future);
		try {
			result = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * load integer from shared pref
	 * @param sharedPrefname
	 * @param dataKey
	 * @return
	 */
	static public int loadInt(final String sharedPrefname,final String dataKey){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(isDebug)Toast.makeText(activity, "[SharedPrefPlugin] load int value sharedPrefname "+sharedPrefname+" dataKey "+dataKey,Toast.LENGTH_SHORT).show();
				
			}
		});
		// 0 is returned when the wait is interrupted or the controller call fails, which matches
		// loadIntData's own default.
		int result = 0;
		
		FutureTask<Integer> future = new FutureTask<Integer>(
				new Callable<Integer>() {
					public Integer call() throws Exception {
						return sharedPrefController.loadIntData(sharedPrefname, dataKey);
					}
				});
		activity.runOnUiThread(future);
		try {
			result = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Load string from shared pred by key
	 * @param sharedPrefname
	 * @param dataKey
	 * @return
	 */
	static public String loadString(final String sharedPrefname,final String dataKey){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(isDebug)Toast.makeText(activity, "[SharedPrefPlugin] load string value sharedPrefname "+sharedPrefname+" dataKey "+dataKey,Toast.LENGTH_SHORT).show();
				
			}
		});
		// If the wait or the lookup fails, this initial empty value is returned, the same result
		// as a missing key.
		String result = "";
		
		FutureTask<String> future = new FutureTask<String>(
				new Callable<String>() {
					public String call() throws Exception {
						return sharedPrefController.loadStringData(sharedPrefname, dataKey);
					}
				});
		activity.runOnUiThread(future);
		try {
			result = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Save array string to shared pref
	 * @param sharedPrefname
	 * @param dataKey
	 * @param stringSet
	 */
	static public void saveArrayString(final String sharedPrefname,final String dataKey,final ArrayList<String> stringSet){
		// Returns before the write happens. The value is saved when the UI thread runs this
		// runnable, and a load posted afterwards is queued behind it on the same thread.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(isDebug)Toast.makeText(activity, "[SharedPrefPlugin] save array string sharedPrefname "+sharedPrefname+" dataKey "+dataKey+" stringSet "+String.valueOf(stringSet),Toast.LENGTH_SHORT).show();
				// The list is read on the UI thread after this method has returned, so changes the
				// caller makes to it in the meantime affect what is stored.
				sharedPrefController.saveArrayString( sharedPrefname,  dataKey,stringSet);
				
			}
		});
	}
	
	/**
	 * Save integer to shared pref
	 * @param sharedPrefname
	 * @param dataKey
	 * @param value
	 */
	static public void saveInt(final String sharedPrefname,final String dataKey, final int value){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(isDebug)Toast.makeText(activity, "[SharedPrefPlugin] save int sharedPrefname "+sharedPrefname+" dataKey "+dataKey+" value "+value,Toast.LENGTH_SHORT).show();
				sharedPrefController.saveIntData( sharedPrefname,  dataKey,  value);
				
			}
		});
	}
	
	
	/**
	 * Save string to shared pref
	 * @param sharedPrefname
	 * @param dataKey
	 * @param value
	 */
	static public void saveString(final String sharedPrefname,final String dataKey, final String value){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(isDebug)Toast.makeText(activity, "[SharedPrefPlugin] save string sharedPrefname "+sharedPrefname+" dataKey "+dataKey+" value "+value,Toast.LENGTH_SHORT).show();
				// saveStringData does not run the permission check, so this save goes ahead in
				// cases where saveInt and saveArrayString would store nothing.
				sharedPrefController.saveStringData( sharedPrefname,  dataKey,  value);
				
			}
		});
	}
	
}
