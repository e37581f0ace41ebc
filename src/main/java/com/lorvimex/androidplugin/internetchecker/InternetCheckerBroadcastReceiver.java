/*
 * Registers itself with the activity for connectivity, RSSI and scan-result broadcasts, and passes
 * each one to an IInternetChecker without the intent. The registered flag pairs registerEvent with
 * unRegisterEvent, so removal happens at most once per registration.
 */
package com.lorvimex.androidplugin.internetchecker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

public class InternetCheckerBroadcastReceiver extends BroadcastReceiver {
	private Activity activity;
	private IInternetChecker iInternetChecker = null;
	/**
	 * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
	 * registered.
	 */
	private boolean registered = false;
	
	public InternetCheckerBroadcastReceiver(Activity activity,IInternetChecker iInternetChecker)
	{
		this.activity = activity;
		this.iInternetChecker = iInternetChecker;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is read only for the empty branches below, and forwarding does not depend on
		// it.
		String action = intent.getAction();
        if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
        } else if(action.equals(WifiManager.RSSI_CHANGED_ACTION) || action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
        }
        
        // every registered action is forwarded the same way
        if (iInternetChecker != null) {
        	iInternetChecker.onReceive();
        }
	}
	
	public void registerEvent()
	{
		// One filter per action, all on this same receiver object.
		activity.registerReceiver(this,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		activity.registerReceiver(this,new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
		activity.registerReceiver(this,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		registered = true;
	}
	
	public void unRegisterEvent()
	{
		// This removes all three registrations at once. Once removed (the game's unRegisterEvent),
		// the fragment's onDestroy finds nothing left to remove.
		if (registered) {
			activity.unregisterReceiver(this);
			registered = false;
		}
	}

}
