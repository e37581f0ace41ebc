/*
 * A headless fragment that answers connectivity and Wi-Fi queries and reports Wi-Fi changes
 * through an optional IInternetCallback. Once its activity is created, it builds an
 * InternetCheckerBroadcastReceiver and registers it. Each broadcast comes back through onReceive,
 * which checks the Wi-Fi state and, when connected, computes the signal strength, firing callbacks
 * along the way. onDestroy unregisters the receiver. Each public query first runs checkPermision
 * and fetches the system service lazily, returning false or an empty string when the permission
 * check fails.
 */
package com.lorvimex.androidplugin.internetchecker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.List;

@SuppressLint("NewApi")
public class InternetChecker extends Fragment implements IInternetChecker {
	public static final String TAG = "InternetChecker";
	private static String[] PERMISSIONS_WIFI = {Manifest.permission.CHANGE_WIFI_STATE,Manifest.permission.ACCESS_WIFI_STATE};
	private static final int REQUEST_CHANGE_WIFI_STATE = 12;
	private static final int REQUEST_ACCESS_WIFI_STATE = 13;
	
	private InternetCheckerBroadcastReceiver internetCheckerBroadcastReceiver;
	private WifiManager wifiManager;
	private ConnectivityManager connectivityManager;
	private IInternetCallback iInternetCallback = null;

	/**
	 * Returns false only when a permission is missing and the activity should show a rationale,
	 * and then requests that one permission, CHANGE_WIFI_STATE before ACCESS_WIFI_STATE; in every
	 * other case, including a missing permission whose rationale flag is false, it returns true.
	 */
	private boolean checkPermision()
	{
		boolean ret = false;
		if(PermissionController.isMNC())
		{
			if (getActivity().checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
					&& getActivity().shouldShowRequestPermissionRationale(Manifest.permission.CHANGE_WIFI_STATE))
				getActivity().requestPermissions(new String[]{Manifest.permission.CHANGE_WIFI_STATE}, REQUEST_CHANGE_WIFI_STATE);
			else if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
					&& getActivity().shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_WIFI_STATE))
				getActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_WIFI_STATE}, REQUEST_ACCESS_WIFI_STATE);
			else
				ret = true;
		}
		else
		{
			ret = true;
		}
		return ret;
	}
	/**
	 * Caches the service after the first passing check; it stays null while the check fails.
	 */
	private void getConnectivityManager() {
		if (checkPermision()) {
			if (connectivityManager == null)
				connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
	}

	private void getWifiManager() {
		if (checkPermision()) {
			if (wifiManager == null)
				wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		}
	}

	/**
	 * Called only from onReceive after isWifiConnected returns true; it searches the latest scan
	 * results for the connected BSSID and turns a 0 to 100 level into 0 to 4, e.g. level 80 gives
	 * 3 and level 20 gives 0, passing both numbers to the callback. If no result matches, it
	 * returns an empty string and fires nothing.
	 */
	private String getWifiSignalStrength2() {
		String ret = "";
		if (checkPermision()) {
			getWifiManager();
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				List<ScanResult> results = wifiManager.getScanResults();
				int strength = 0;
				for (ScanResult result : results) {
					// The connection info is read again for each result, and each match fires the
					// callback.
					if (result.BSSID.equals(wifiManager.getConnectionInfo().getBSSID())) {
						// The signal as a percent: 101 levels give 0 to 100.
						int level = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 101);
						if (level >= 100) {
							strength = 4;
						} else if (level >= 75) {
							strength = 3;
						} else if (level >= 50) {
							strength = 2;
						} else if (level >= 25) {
							strength = 1;
						}
						ret = String.valueOf(strength);
						if (iInternetCallback != null) {
							iInternetCallback.onWifiSignalStrengthChange(strength,level);
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * A non-mobile type or any subtype not listed gives false; only the 3G and LTE subtypes below
	 * count as fast.
	 */
	private boolean isConnectionFast(int type, int subType) {
		boolean ret = false;
		if (checkPermision()) {
			if (type == ConnectivityManager.TYPE_MOBILE) {
				switch (subType) {
					case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
						ret = false; // 2G
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
						ret = false; // 2G
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
						ret = false; // 2G
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
						ret = true; // 3G
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
						ret = true; // 3G
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps
						ret = false; // 2G
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
						ret = true; // 3G
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
						ret = true; // 3G
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
						ret = true; // 3G
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000 kbps
						ret = true; // 3G
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD: // ~ 1-2 Mbps
						ret = true; // 3G
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~ 5 Mbps
						ret = true; // 3G
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps
						ret = true; // 3G
						break;
					case TelephonyManager.NETWORK_TYPE_IDEN: // ~25 kbps
						ret = false; // 2G
						break;
					case TelephonyManager.NETWORK_TYPE_LTE: // ~ 10+ Mbps
						ret = true; // 4G
						break;
					default:
						ret = false;
						break;
				}
			}
		}
		return ret;
	}

	public void ScanWifi()
	{
		if (checkPermision()) {
			getWifiManager();
			// Results arrive later as SCAN_RESULTS_AVAILABLE_ACTION, which the receiver forwards
			// to onReceive.
			wifiManager.startScan();
		}
	}
	
	public boolean checkInternet()
	{
		boolean ret = false;
		if (checkPermision()) {
			getConnectivityManager();
			// Internet counts as available when either Wi-Fi or mobile is CONNECTED. No
			// reachability test is made. A device without a mobile radio has no mobile info.
			boolean isWifiAvailable = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean isMobileAvailable = mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED;
			if (isWifiAvailable || isMobileAvailable) {
				ret = true;
			}
		}
		return ret;
	}
	
	public String getWifiBSSID()
	{
		String ret = "";
		if (checkPermision()) {
			getWifiManager();
			ret = wifiManager.getConnectionInfo().getBSSID();
		}
		return ret;
	}
	
	public String getWifiIP()
	{
		String ret = "";
		if (checkPermision()) {
			getWifiManager();
			// Read unsigned: an address whose last octet is 128 or more is a negative int.
			long IP = wifiManager.getConnectionInfo().getIpAddress() & 0xFFFFFFFFL;
			long one = IP / 16777216;
			long twi = (IP % 16777216) / 65536;
			long thr = ((IP % 16777216) % 65536) / 256;
			long fou = ((IP % 16777216) % 65536) % 256;
			ret = String.valueOf(fou) + "." + String.valueOf(thr) + "." + String.valueOf(twi) + "." + String.valueOf(one);
		}
		return ret;
	}
	
	public String getWifiRssi()
	{
		String ret = "";
		if (checkPermision()) {
			getWifiManager();
			ret = String.valueOf(wifiManager.getConnectionInfo().getRssi());
		}
		return ret;
	}
	
	public String getWifiSSID()
	{
		String ret = "";
		if (checkPermision()) {
			getWifiManager();
			ret = wifiManager.getConnectionInfo().getSSID();
		}
		return ret;
	}
	
	public String getWifiSignalStrength()
	{
		String ret = "";
		if (checkPermision()) {
			getWifiManager();
			// Five levels give a string from "0" to "4".
			ret = String.valueOf(WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5));
		}
		return ret;
	}
	
	public String getWifiSpeed()
	{
		String ret = "";
		if (checkPermision()) {
			getWifiManager();
			// E.g. a link speed of 72 gives "72 Mbps".
			ret = String.valueOf(wifiManager.getConnectionInfo().getLinkSpeed()) + " Mbps";
		}
		return ret;
	}
	
	public void init()
	{
		// Runs from onActivityCreated, when getActivity() is available; each call replaces the
		// receiver field with a new, registered receiver.
		internetCheckerBroadcastReceiver = new InternetCheckerBroadcastReceiver(getActivity(),this);
		registerEvent();
	}

	public boolean isMobileConnected() {
		boolean ret = false;
		if (checkPermision()) {
			getConnectivityManager();
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			ret = networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
		}
		return ret;
	}
	
	public boolean isMobileConnectionFast() {
		boolean ret = false;
		if (checkPermision()) {
			getConnectivityManager();
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Only the subtype decides; the connection state is not checked here.
			ret = networkInfo != null && isConnectionFast(networkInfo.getType(), networkInfo.getSubtype());
		}
		return ret;
	}
	/**
	 * Also a notifier: every call fires onWifiConnect or onWifiDisconnect, so each broadcast that
	 * reaches onReceive repeats one of them; a failed permission check returns false without a
	 * callback.
	 */
	public boolean isWifiConnected() {
		boolean ret = true;
		if (checkPermision()) {
			getConnectivityManager();
			if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
				if (iInternetCallback != null) {
					iInternetCallback.onWifiConnect();
				}
			} else {
				if (iInternetCallback != null) {
					iInternetCallback.onWifiDisconnect();
				}
				ret = false;
			}
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver's registered flag makes this a no-op if the events were already removed.
		unRegisterEvent();
	}

	/**
	 * Called by the receiver for every registered broadcast, including each RSSI change, so
	 * callbacks can fire often.
	 */
	@Override
	public void onReceive() {
		if (isWifiConnected()) {
			getWifiSignalStrength2();
		}
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Both known codes read grantResults[0] and do nothing further either way; any other code
		// goes to the superclass.
		switch (requestCode)
		{
			case REQUEST_CHANGE_WIFI_STATE:{
				if(grantResults[0]== PackageManager.PERMISSION_GRANTED)
				{
					// granted: nothing else to do
				}
				break;
			}
			case REQUEST_ACCESS_WIFI_STATE:{
				if(grantResults[0]== PackageManager.PERMISSION_GRANTED)
				{
					// granted: nothing else to do
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void registerEvent() {
		if (internetCheckerBroadcastReceiver != null) {
			internetCheckerBroadcastReceiver.registerEvent();
		}
	}

	/**
	 * May be null; every call site checks it before use.
	 */
	public void setInternetCallbackListener(IInternetCallback iInternetCallback)
	{
		this.iInternetCallback = iInternetCallback;
	}
	public void unRegisterEvent() {
		if (internetCheckerBroadcastReceiver != null) {
            internetCheckerBroadcastReceiver.unRegisterEvent();
        }
	}
}
