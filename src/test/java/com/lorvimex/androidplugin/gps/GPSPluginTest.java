/*
 * Robolectric tests for the GPS plug-in's static API against a faked location service.
 * setUpPhoneAndPlugin gives each provider the same last known fix and enables only the network
 * provider. It then inits the plug-in with 1000 and 10 and registers a listener that logs
 * complete, change and fail calls to calls in order. Without location permission, startGPS and
 * getLocation request it and report nothing. Once permission is granted, startGPS pushes the last
 * known fix as a change, getLocation reads it, simulated fixes update the getters, and stopGPS
 * removes the plug-in's listener.
 */
package com.lorvimex.androidplugin.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPSPluginTest {

	private Activity activity;
	/**
	 * Shadow of the activity's location manager, used both to feed fixes and to inspect which
	 * update listeners are registered.
	 */
	private ShadowLocationManager device;
	private final List<String> calls = new ArrayList<String>();

	// The phone has a network fix; the plug-in is set up with a listener; no permission is granted yet.
	private void setUpPhoneAndPlugin() {
		activity = Robolectric.setupActivity(Activity.class);
		UnityPlayer.currentActivity = activity;
		device = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.12);
		fix.setSpeed(3f);
		fix.setAltitude(35);
		fix.setBearing(90f);
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// The same fix sits under every provider, so the expected values do not depend on which
		// provider the plug-in reads.
		device.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		device.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);

		new GPSPlugin();
		GPSPlugin.SetDebug(0);
		GPSPlugin.initGPS(1000, 10);
		GPSPlugin.setLocationChangeListener(new IGPS() {
			public void GetLocationComplete(double latitude, double longitude) { calls.add("complete " + latitude + "," + longitude); }
			public void GetLocationCompleteInformation(String information) {}
			public void GetLocationFail() { calls.add("fail"); }
			public void LocationChange(double latitude, double longitude) { calls.add("change " + latitude + "," + longitude); }
			public void LocationChangeInformation(String information) {}
			public void NmeaReceived(long timestamp, String nmea) {}
			public void EnableGPS(String status) {}
		});
	}

	private void grantLocation() {
		// Grants both coarse and fine location; the request assertions below show coarse is the
		// first permission the plug-in asks for.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@Test
	public void startPushesTheLastKnownLocationAndStopRemovesTheUpdates() {
		setUpPhoneAndPlugin();
		grantLocation();
		GPSPlugin.startGPS();
		// startGPS reports the last known fix at once as a location change, before any new fix
		// arrives.
		assertEquals("change 51.5,-0.12", calls.get(0));

		assertTrue(GPSPlugin.checkGPS());
		// getLocation joins latitude, longitude, speed, altitude and bearing with commas, giving
		// 51.5,-0.12,3.0,35.0,90.0 for the fix above. It also fires the complete callback.
		assertEquals("51.5,-0.12,3.0,35.0,90.0", GPSPlugin.getLocation());
		assertEquals("complete 51.5,-0.12", calls.get(calls.size() - 1));

		// The phone moves: the getters follow the latest fix.
		Location moved = new Location(LocationManager.NETWORK_PROVIDER);
		moved.setLatitude(40.6892);
		moved.setLongitude(-74.0445);
		device.simulateLocation(moved);
		// Idling delivers the simulated fix to the plug-in's listener on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("change 40.6892,-74.0445", calls.get(calls.size() - 1));
		assertEquals(40.6892, GPSPlugin.getLatitude(), 0);
		assertEquals(-74.0445, GPSPlugin.getLongitude(), 0);

		GPSPlugin.stopGPS();
		// After stopGPS no update listener remains registered.
		assertTrue(device.getLocationUpdateListeners().isEmpty());
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// checkGPS is false once both the network and GPS providers are disabled.
		assertFalse(GPSPlugin.checkGPS());
	}

	@Test
	public void startAsksForLocationAndStartsWhenCalledAgainAfterTheGrant() {
		setUpPhoneAndPlugin();
		GPSPlugin.startGPS();
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// No callback fires before the grant. The second startGPS after the grant reports the fix
		// exactly once.
		assertTrue(calls.isEmpty());
		grantLocation();
		GPSPlugin.startGPS();
		assertEquals("[change 51.5,-0.12]", calls.toString());
	}

	@Test
	public void getLocationAsksForLocationAndReadsTheFixAfterTheGrantWithoutStart() {
		setUpPhoneAndPlugin();
		// Without permission, getLocation returns the empty string and requests coarse location.
		assertEquals("", GPSPlugin.getLocation());
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		grantLocation();
		assertEquals("51.5,-0.12,3.0,35.0,90.0", GPSPlugin.getLocation());
	}
}
