/*
 * Checks the media-scanner plug-in under Robolectric. A content provider registered under the
 * MediaStore authority stands in for the device's scanner: it records each path it is asked to
 * scan in the shared scanned list, then blocks on the started latch, so a scan cannot finish
 * before the plug-in has reported its start. startPlugin resets that shared state, builds an
 * activity with the chosen permissions, runs init and attaches a listener, and the tests wait for
 * that listener's events with await. The cases are a single scan, two scans issued before any
 * looper turn, and a scan refused because the write permission is missing.
 */
package com.lorvimex.androidplugin.mediaScanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerPluginTest {

	/**
	 * Static because Robolectric, not the test, creates the provider, so the provider reaches the
	 * test's state only through static fields; startPlugin replaces the latch with one counting
	 * the expected number of starts.
	 */
	private static CountDownLatch started;
	/**
	 * Copy-on-write because the provider adds to it from the scanner's thread while the test
	 * thread reads it.
	 */
	private static final List<String> scanned = new CopyOnWriteArrayList<String>();
	private Activity activity;

	/**
	 * The device's media provider, which MediaScannerConnection connects to; it notes the file and
	 * answers nothing. Its scan, on the scanner's own thread, takes until the plug-in has reported
	 * the starts, as a device's scan takes a while.
	 */
	public static class DeviceMediaProvider extends ContentProvider {
		@Override public Bundle call(String method, String arg, Bundle extras) {
			scanned.add(arg);
			try {
				// Bounded at five seconds, so if the starts are never reported the scan still ends
				// and the test does not hang.
				started.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the scanner thread can still see it.
				Thread.currentThread().interrupt();
			}
			return null;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The plug-in after init, with the given permissions granted; returns what the game's listener hears. */
	private List<String> startPlugin(int scans, String... granted) {
		// Must exist before the listener is attached. Each ScanStarted counts down once, so with
		// scans equal to the number of scan calls, every blocked provider call is released only
		// after all starts are reported.
		started = new CountDownLatch(scans);
		scanned.clear();
		// Registered before the activity is built and init runs, so the plug-in's scanner
		// connection can find the provider.
		Robolectric.setupContentProvider(DeviceMediaProvider.class, MediaStore.AUTHORITY);
		activity = Robolectric.setupActivity(Activity.class);
		shadowOf(activity.getApplication()).grantPermissions(granted);
		UnityPlayer.currentActivity = activity;
		new MediaScannerPlugin();
		MediaScannerPlugin.SetDebug(0);
		MediaScannerPlugin.init();
		final List<String> events = new CopyOnWriteArrayList<String>();
		MediaScannerPlugin.setCallbackListener(new IMediaScannerCallback() {
			public void ScanStarted() { events.add("started"); started.countDown(); }
			public void ScanComplete() { events.add("complete"); }
		});
		return events;
	}

	private static void await(List<String> events, int count) throws InterruptedException {
		// Polls every 50 ms, at most 100 times (about five seconds), and returns whether or not
		// count events arrived; the caller's assertion then shows what did arrive.
		for (int i = 0; i < 100 && events.size() < count; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void scanReportsStartedThenComplete() throws Exception {
		List<String> events = startPlugin(1, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Runs whatever init posted to the main looper before scanning; the next test scans
		// straight after init instead.
		shadowOf(Looper.getMainLooper()).idle();
		MediaScannerPlugin.scan("/sdcard/DCIM/shot.png", "image/png");
		await(events, 2);

		assertEquals(Arrays.asList("started", "complete"), events);
	}

	@Test
	public void twoScansRightAfterInitEachScanTheirOwnFile() throws Exception {
		List<String> events = startPlugin(2, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MediaScannerPlugin.scan("/sdcard/DCIM/a.png", "image/png");
		MediaScannerPlugin.scan("/sdcard/DCIM/b.png", "image/png");
		await(events, 4);

		// Both starts come before either completion because each provider call holds on a latch of
		// two until both ScanStarted calls have counted down.
		assertEquals(Arrays.asList("started", "started", "complete", "complete"), events);
		// The order shows each scan reached the provider with its own path, a and then b.
		assertEquals(Arrays.asList("/sdcard/DCIM/a.png", "/sdcard/DCIM/b.png"), scanned);
	}

	@Test
	public void aMissingStoragePermissionIsAskedForAndNothingIsScanned() {
		// Only CAMERA and READ_EXTERNAL_STORAGE are granted, so write storage is the one missing
		// permission.
		List<String> events = startPlugin(1, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
		MediaScannerPlugin.scan("/sdcard/DCIM/shot.png", "image/png");

		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		// Checked at once, with no waiting: the scan must reach neither the listener nor the
		// provider.
		assertTrue(events.isEmpty() && scanned.isEmpty());
	}
}
