/*
 * Static entry points, called from Unity, that run each request on the current activity's UI
 * thread and forward it to a single AccountInfoController fragment. Construct the plugin first to
 * capture UnityPlayer.currentActivity, then call init to create and attach the fragment;
 * getAccount and setAccountCallbackListener need init to have run, since they dereference the
 * controller it creates. The shared isDebug flag decides whether each call shows a toast.
 */
package com.lorvimex.androidplugin.accountinfo;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AccountInfoPlugin
{
	static private AccountInfoController accountInfoController;
	static private Activity activity;
	static private boolean isDebug = true;
	
	public AccountInfoPlugin()
	{
		// The field is static and written through an instance, so the newest instance sets the
		// activity for every static method.
		this.activity = UnityPlayer.currentActivity;
	}
	
	// enable/disable debug
	public static void SetDebug(final int val)
	{
		 activity.runOnUiThread(new Runnable() {
             public void run() {
            	 if(val == 0)
            	 {
            		 isDebug = false;
            	 }
            	 else
            	 {
		            isDebug = true;
		    		// Only enabling shows a toast; disabling is silent.
		    		Toast.makeText(activity, "[AccountInfoPlugin] enable debug "+val,Toast.LENGTH_SHORT).show();
            	 }
             }
         });
	}
	
	public static void getAccount()
	{
		activity.runOnUiThread(new Runnable() {
            public void run() {
            	// getEmail calls the listener directly, so any result reaches the callback before
            	// this toast shows.
            	accountInfoController.getEmail();
		    	if(isDebug)
		    		Toast.makeText(activity, "[DeviceInfoPlugin] getAccount",Toast.LENGTH_SHORT).show();
        }
    });
	}
	
	public static void init()
	{
		activity.runOnUiThread(new Runnable() {
            public void run() {
            	// Each init call replaces the static reference with a new fragment, so a listener
            	// set on an earlier one is not carried over and must be set again.
            	accountInfoController = new AccountInfoController();
        		FragmentManager fm = activity.getFragmentManager();
        		// Running the commit at once attaches the fragment, so its onActivityCreated, and
        		// with it init, happens before this runnable returns and a next call finds its activity.
        		fm.beginTransaction().add(accountInfoController, "accountInfoController").commit();
        		fm.executePendingTransactions();
		    	if(isDebug)
		    		Toast.makeText(activity, "[AccountInfoPlugin] init",Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	 public static void  setAccountCallbackListener(final IAccountCallback iaccountCallback)
	 {
		 activity.runOnUiThread(new Runnable() 
		 {
			 @Override
			public void run() {
				accountInfoController.setEmailAccountCallbackListener(iaccountCallback);
		    	if(isDebug)
		    		Toast.makeText(activity, "[DeviceInfoPlugin] setAccountCallbackListener",Toast.LENGTH_SHORT).show();
			}
		});
	 }
}
