/*
 * Robolectric tests for the internet plug-in, which init attaches to the current activity as a
 * fragment tagged internetChecker. The helpers fake the connectivity and Wi-Fi services: network
 * sets a connected or disconnected NetworkInfo per type and subtype, and wifiAddress installs the
 * current Wi-Fi connection info. The tests read state through the plug-in's static getters, which
 * follow the faked services after each change. They check that Wi-Fi connect, disconnect and
 * signal changes reach the callback, that a null callback and a device with no mobile network are
 * handled, and that a call made right after init is answered.
 */
package com.lorvimex.androidplugin.internetchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InternetPluginTest {

	private Activity activity;

	private void startPlugin(IInternetCallback callback) {
		activity = Robolectric.setupActivity(Activity.class);
		UnityPlayer.currentActivity = activity;
		new InternetPlugin();
		InternetPlugin.SetDebug(0);
		InternetPlugin.init();
		InternetPlugin.setInternetCallbackListener(callback);
		// Idling lets anything init posted to the main looper run before the test changes network
		// state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void network(int type, int subType, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// One flag sets both the detailed and the coarse state, so the two always agree. The true
		// argument marks the network as available.
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, subType, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * Builds a WifiInfo with the given IP plus a fixed SSID, BSSID, RSSI of -55 and link speed of
	 * 72, and installs it as the current connection.
	 */
	private void wifiAddress(String ip) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf(info).setSSID("home");
		shadowOf(info).setBSSID("01:23:45:67:89:ab");
		shadowOf(info).setRssi(-55);
		shadowOf(info).setLinkSpeed(72);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void reportsWifiAndMobileState() throws Exception {
		final List<String> calls = new ArrayList<String>();
		startPlugin(new IInternetCallback() {
			public void onWifiSignalStrengthChange(int level, int rssi) { calls.add("strength"); }
			public void onWifiConnect() { calls.add("connect"); }
			public void onWifiDisconnect() { calls.add("disconnect"); }
		});
		network(ConnectivityManager.TYPE_WIFI, 0, true);
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
		wifiAddress("192.168.1.10");

		assertTrue(InternetPlugin.checkInternet());
		assertTrue(InternetPlugin.isWifiConnected());
		// Once Wi-Fi reads as connected, the last callback is connect. After it later reads as
		// disconnected, the last callback is disconnect.
		assertEquals("connect", calls.get(calls.size() - 1));
		assertTrue(InternetPlugin.isMobileConnected());
		// An LTE subtype counts as fast, and EDGE further down does not.
		assertTrue(InternetPlugin.isMobileConnectionFast());
		// The SSID comes back wrapped in double quotes.
		assertEquals("\"home\"", InternetPlugin.getWifiSSID());
		assertEquals("01:23:45:67:89:ab", InternetPlugin.getWifiBSSID());
		assertEquals("192.168.1.10", InternetPlugin.getWifiIP());
		// RSSI is returned as a plain number string, and link speed below gets a Mbps suffix.
		assertEquals("-55", InternetPlugin.getWifiRssi());
		assertEquals("72 Mbps", InternetPlugin.getWifiSpeed());

		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true);
		assertFalse(InternetPlugin.isMobileConnectionFast());
		network(ConnectivityManager.TYPE_WIFI, 0, false);
		assertFalse(InternetPlugin.isWifiConnected());
		assertEquals("disconnect", calls.get(calls.size() - 1));
	}

	@Test
	public void aSignalBroadcastReportsTheStrengthAndItsPercent() throws Exception {
		final List<String> calls = new ArrayList<String>();
		startPlugin(new IInternetCallback() {
			public void onWifiSignalStrengthChange(int level, int rssi) { calls.add(level + " " + rssi); }
			public void onWifiConnect() {}
			public void onWifiDisconnect() {}
		});
		network(ConnectivityManager.TYPE_WIFI, 0, true);
		wifiAddress("192.168.1.10");
		// Full signal from the connected access point, whose scan level is -50 dBm.
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("home", "01:23:45:67:89:ab", "", -50, 2412)));
		// A full faked signal level reaches the callback as 4 for its first argument and 100
		// percent for its second, printed as [4 100].
		ShadowWifiManager.setSignalLevelInPercent(1f);
		// The RSSI-changed broadcast triggers the strength callback, and idling delivers it.
		activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[4 100]", calls.toString());
	}

	@Test
	public void aDeviceWithoutMobileRadioReportsWifiAndNoMobile() {
		// Passing null as the callback shows the getters work with no listener set.
		startPlugin(null);
		network(ConnectivityManager.TYPE_WIFI, 0, true);
		// Removing the mobile NetworkInfo models a device with no mobile network.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertTrue(InternetPlugin.checkInternet());
		// The plug-in turns a throw into false, so the checker itself is asked.
		InternetChecker checker = (InternetChecker) activity.getFragmentManager().findFragmentByTag("internetChecker");
		assertFalse(checker.isMobileConnected());
		assertFalse(checker.isMobileConnectionFast());
	}

	@Test
	public void aCallRightAfterInitIsAnswered() {
		activity = Robolectric.setupActivity(Activity.class);
		UnityPlayer.currentActivity = activity;
		new InternetPlugin();
		InternetPlugin.SetDebug(0);
		InternetPlugin.init();
		// There is no looper idle between init and the call, so the answer must be available at
		// once.
		network(ConnectivityManager.TYPE_WIFI, 0, true);
		assertTrue(InternetPlugin.isWifiConnected());
	}

	@Test
	public void theActivityClosesAfterTheGameUnregisters() {
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		activity = screen.get();
		UnityPlayer.currentActivity = activity;
		new InternetPlugin();
		InternetPlugin.SetDebug(0);
		InternetPlugin.init();
		// The game unregisters first, and the activity must still reach the destroyed state
		// through the normal lifecycle.
		InternetPlugin.unRegisterEvent();
		screen.pause().stop().destroy();
		assertTrue(activity.isDestroyed());
	}

	@Test
	public void wifiIpIsReadLowByteFirstForEveryOctet() throws Exception {
		startPlugin(null);
		wifiAddress("10.0.0.200");
		assertEquals("10.0.0.200", InternetPlugin.getWifiIP());
		wifiAddress("200.129.255.1");
		assertEquals("200.129.255.1", InternetPlugin.getWifiIP());
	}

	@Test
	public void onlyThirdAndFourthGenerationMobileNetworksAreFast() {
		startPlugin(null);
		// Slow covers the second-generation subtypes and unknown. Fast covers third- and
		// fourth-generation subtypes from UMTS up to LTE. Each is checked separately, with the
		// subtype as the failure message.
		int[] slow = {TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
				TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_UNKNOWN};
		int[] fast = {TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_EVDO_0,
				TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_LTE};
		for (int subType : slow) {
			network(ConnectivityManager.TYPE_MOBILE, subType, true);
			assertFalse("subtype " + subType, InternetPlugin.isMobileConnectionFast());
		}
		for (int subType : fast) {
			network(ConnectivityManager.TYPE_MOBILE, subType, true);
			assertTrue("subtype " + subType, InternetPlugin.isMobileConnectionFast());
		}
	}
}
