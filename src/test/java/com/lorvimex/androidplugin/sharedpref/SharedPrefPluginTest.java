/*
 * Checks that the shared-preferences plug-in saves and loads ints, strings and string lists under
 * a file name and key, and that missing keys give 0, an empty string and null. It also checks that
 * a save and load straight after init work without any turn of the main looper.
 */
package com.lorvimex.androidplugin.sharedpref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefPluginTest {

	@Test
	public void savesAndLoadsBackEachKindOfValue() {
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		new SharedPrefPlugin();
		SharedPrefPlugin.SetDebug(0);
		SharedPrefPlugin.init();
		// Runs whatever init posted to the main looper; the second test leaves this out to cover
		// calls made before any looper turn.
		shadowOf(Looper.getMainLooper()).idle();

		SharedPrefPlugin.saveInt("game", "score", 42);
		SharedPrefPlugin.saveString("game", "name", "ada");
		SharedPrefPlugin.saveArrayString("game", "items", new ArrayList<String>(Arrays.asList("sword", "shield")));

		assertEquals(42, SharedPrefPlugin.loadInt("game", "score"));
		assertEquals("ada", SharedPrefPlugin.loadString("game", "name"));
		ArrayList<String> items = SharedPrefPlugin.loadArrayString("game", "items");
		assertEquals(2, items.size());
		// Only the list's size and members are asserted, not its order.
		assertEquals(true, items.containsAll(Arrays.asList("sword", "shield")));

		assertEquals(0, SharedPrefPlugin.loadInt("game", "missing"));
		assertEquals("", SharedPrefPlugin.loadString("game", "missing"));
		// Unlike loadString, a missing list key gives null rather than an empty list.
		assertNull(SharedPrefPlugin.loadArrayString("game", "missing"));
	}

	@Test
	public void aSaveAndLoadRightAfterInitWork() {
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		new SharedPrefPlugin();
		SharedPrefPlugin.SetDebug(0);
		SharedPrefPlugin.init();
		SharedPrefPlugin.saveInt("game", "level", 7);
		assertEquals(7, SharedPrefPlugin.loadInt("game", "level"));
	}
}
