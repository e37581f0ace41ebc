/*
 * Checks, under Robolectric, that the vibrator plug-in drives the activity's system vibrator: a
 * timed vibration, then a repeating pattern, then a stop, each read back from Robolectric's shadow
 * of the Vibrator service.
 */
package com.lorvimex.androidplugin.vibrator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class VibratorPluginTest {

	@Test
	public void vibratesForADurationAndARepeatingPatternThenStops() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Plays Unity's part of setting the game's activity, before init and any vibrate call.
		UnityPlayer.currentActivity = activity;
		// The shadow records what the system vibrator is asked to do, so the asserts below read
		// back the plug-in's requests.
		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		new VibratorPlugin();
		VibratorPlugin.SetDebug(0);
		VibratorPlugin.init(); // the game's next call comes before any looper turn
		VibratorPlugin.vibrate(300L);
		assertTrue(vibrator.isVibrating());
		assertEquals(300L, vibrator.getMilliseconds());

		// Android pattern timings in milliseconds: wait 0, vibrate 100, pause 50, vibrate 100.
		long[] pattern = {0, 100, 50, 100};
		VibratorPlugin.vibrate(pattern);
		assertArrayEquals(pattern, vibrator.getPattern());
		// A repeat index of 0 loops the pattern from its first entry until it is cancelled, which
		// the stop below must do.
		assertEquals(0, vibrator.getRepeat());

		VibratorPlugin.stopVibrate();
		assertTrue(vibrator.isCancelled());
		assertFalse(vibrator.isVibrating());
		// An interrupted permission request answers with no results.
		((VibratorController) activity.getFragmentManager().findFragmentByTag("vibratorController"))
				.onRequestPermissionsResult(23, new String[0], new int[0]);
	}
}
