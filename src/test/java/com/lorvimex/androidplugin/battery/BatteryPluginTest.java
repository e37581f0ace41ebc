/*
 * Sends one sticky ACTION_BATTERY_CHANGED broadcast with level 45 of scale 100 and expects the
 * fraction 45 / 100 = 0.45 both from getBatteryLife and as exactly one listener call.
 */
package com.lorvimex.androidplugin.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryPluginTest {

	@Test
	public void batteryBroadcastGivesTheFractionToGetterAndListener() {
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		new BatteryPlugin();
		BatteryPlugin.SetDebug(0);
		final List<Float> changes = new ArrayList<Float>();
		BatteryPlugin.setBatteryLifeChangeListener(new IBattery() {
			public void BatteryLifeChange(float batteryLife) {
				changes.add(batteryLife);
			}
		});
		// Runs any receiver registration the plug-in posted, so the receiver exists before the
		// broadcast is sent.
		shadowOf(Looper.getMainLooper()).idle();

		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		UnityPlayer.currentActivity.sendStickyBroadcast(battery);
		// Broadcasts are delivered on the main looper, so it is idled again before asserting.
		shadowOf(Looper.getMainLooper()).idle();

		// A small tolerance absorbs float rounding of 45 / 100.
		assertEquals(0.45f, BatteryPlugin.getBatteryLife(), 1e-6f);
		assertEquals(1, changes.size());
		assertEquals(0.45f, changes.get(0), 1e-6f);
	}
}
