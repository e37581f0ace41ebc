/*
 * Covers the utils plug-in and the helpers behind it: folder creation under the external storage
 * root, DCIM or Pictures; music volume and beep muting; dialogs, including a rate popup that opens
 * its URL; a saved string list; permission checks; and the internet check. The internet check runs
 * twice: once against a loopback server that accepts connections but never replies, to see it end
 * with false, and once from a thread without a looper, to see its answer and debug toast arrive
 * through the main looper.
 */
package com.lorvimex.androidplugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;

import com.lorvimex.androidplugin.permissions.PermissionImplementor;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsPluginTest {

	@Test
	public void utilitiesRunThroughThePlugin() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		UnityPlayer.currentActivity = activity;
		new UtilsPlugin();
		UtilsPlugin.SetDebug(0);

		String folder = UtilsPlugin.createFolder("game", 0);
		// Type 0 places the folder at the external storage root and returns its absolute path.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "game").getAbsolutePath(), folder);
		assertTrue(new File(folder).isDirectory());

		AudioManager am = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
		UtilsPlugin.increaseMusicVolumeByValue(5);
		// Raising the volume by 5 leaves the music stream at 5.
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		UtilsPlugin.muteBeep();
		// Muting the beep silences the music stream, and unmuting restores the 5 set before.
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		UtilsPlugin.unMuteBeep();
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		UtilsPlugin.setAlwaysFinishActivity(1);
		assertEquals(1, UtilsPlugin.getAlwaysFinishActivity());

		UtilsPlugin.showNativePopup("Hello", "World");
		ShadowAlertDialog popup = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Hello", popup.getTitle().toString());
		assertEquals("World", popup.getMessage().toString());

		UtilsPlugin.showRatePopup("Rate", "Rate us", "https://example.com/app");
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate us", shadowOf(rate).getMessage().toString());
		// The positive button opens the URL as an ACTION_VIEW intent once the main looper runs.
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/app", opened.getDataString());

		UtilsPlugin.showRatePopup("Rate", "Rate us", "not a url");
		// A URL that is not valid shows no new dialog, so the latest dialog is still the previous
		// rate popup.
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void createFolderPicksRootDcimOrPicturesAndFailsOnAFile() throws Exception {
		Utils utils = new Utils(Robolectric.setupActivity(Activity.class));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "a").getAbsolutePath(), utils.createFolder("a", 0));
		// Types 1 and 2 place the folder under DCIM and Pictures.
		assertEquals(new File(utils.getDCIMPath(), "a").getAbsolutePath(), utils.createFolder("a", 1));
		assertEquals(new File(utils.getPicturePath(), "a").getAbsolutePath(), utils.createFolder("a", 2));
		assertTrue(new File(utils.getPicturePath(), "a").isDirectory());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "taken").createNewFile());
		// A plain file already at the path makes creation fail, which is reported as an empty
		// string.
		assertEquals("", utils.createFolder("taken", 0));
	}

	@Test
	public void savedListsLoadBackAndAnUnsavedKeyGivesNull() {
		SaveController save = new SaveController(Robolectric.setupActivity(Activity.class));
		// An unsaved key gives null both before and after another key is saved.
		assertNull(save.loadArrayString("alarms", "ids"));
		save.saveArrayString("alarms", "ids", new ArrayList<String>(Arrays.asList("1", "2")));
		assertEquals(2, save.loadArrayString("alarms", "ids").size());
		assertNull(save.loadArrayString("alarms", "other"));
	}

	@Test
	public void checkPermissionChecksTheNameItIsGiven() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		PermissionImplementor permissions = new PermissionImplementor();
		assertTrue(permissions.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION));
		assertFalse(permissions.checkPermission(activity, Manifest.permission.CAMERA));
		// A release device from API 23 on checks too.
		assertFalse(permissions.hasSelfPermission(activity, Manifest.permission.CAMERA));
		// The array form is false if any one of the names is not granted.
		assertFalse(permissions.hasSelfPermission(activity, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA }));
	}

	@Test
	public void internetCheckEndsWhenTheServerNeverAnswers() throws Exception {
		// A loopback server of the test's own: the connection waits in its backlog and no answer comes.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		ExecutorService check = Executors.newSingleThreadExecutor();
		try {
			// Built with nulls because only doInBackground is called, directly, on the executor's
			// thread.
			CheckInternetConnectionTask task = new CheckInternetConnectionTask(null, null);
			Future<Boolean> answer = check.submit(() -> task.doInBackground("http://127.0.0.1:" + server.getLocalPort() + "/"));
			// Bounded at ten seconds, so a check that never ends fails the test with a timeout
			// instead of hanging it.
			assertFalse(answer.get(10, TimeUnit.SECONDS));
		} finally {
			server.close();
			// shutdownNow interrupts the check's thread if it is still running.
			check.shutdownNow();
		}
	}

	@Test
	public void internetStateReachesTheGameThreadWithDebugOn() throws Exception {
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		new UtilsPlugin();
		// Debug is on, so a toast carrying the result is expected at the end.
		UtilsPlugin.SetDebug(1);
		// The engine's thread has no looper; the test's thread is the UI thread and runs what is posted to it.
		FutureTask<Boolean> game = new FutureTask<Boolean>(UtilsPlugin::hasActiveInternetConnection);
		new Thread(game).start();
		while (!game.isDone()) shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.get());
		// One more idle runs a toast posted as the call finished.
		shadowOf(Looper.getMainLooper()).idle();
		// The toast text is the prefix and the result joined with no space.
		assertEquals("hasInternetConnectiontrue", ShadowToast.getTextOfLatestToast());
	}
}
