package com.lorvimex.androidplugin.mediaScanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

	private static final CountDownLatch started = new CountDownLatch(1);

	/**
	 * The device's media provider, which MediaScannerConnection connects to; it answers nothing.
	 * Its scan, on the scanner's own thread, takes until the plug-in has reported the start, as a
	 * device's scan takes a while.
	 */
	public static class DeviceMediaProvider extends ContentProvider {
		@Override public Bundle call(String method, String arg, Bundle extras) {
			try {
				started.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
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

	@Test
	public void scanReportsStartedThenComplete() throws Exception {
		Robolectric.setupContentProvider(DeviceMediaProvider.class, MediaStore.AUTHORITY);
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		new MediaScannerPlugin();
		MediaScannerPlugin.SetDebug(0);
		MediaScannerPlugin.init();
		shadowOf(Looper.getMainLooper()).idle();
		final List<String> events = new CopyOnWriteArrayList<String>();
		MediaScannerPlugin.setCallbackListener(new IMediaScannerCallback() {
			public void ScanStarted() { events.add("started"); started.countDown(); }
			public void ScanComplete() { events.add("complete"); }
		});

		MediaScannerPlugin.scan("/sdcard/DCIM/shot.png", "image/png");
		for (int i = 0; i < 100 && events.size() < 2; i++) {
			Thread.sleep(50);
		}

		assertEquals(Arrays.asList("started", "complete"), events);
	}
}
