package com.lorvimex.androidplugin.shareintent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareIntentPluginTest {

	@Test
	public void sharesImageAndUrlThroughChooser() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		UnityPlayer.currentActivity = activity;
		new ShareIntentPlugin();
		ShareIntentPlugin.SetDebug(0);

		ShareIntentPlugin.shareImage("MyImage", "very smile", "/sdcard/DCIM/test/coin.png");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The real share intent sits inside the chooser as its EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		assertEquals("MyImage", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("very smile", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("file:///sdcard/DCIM/test/coin.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));

		ShareIntentPlugin.shareUrl("Game", "Play this", "http://example.com");
		// Each share starts one activity, so the next started activity is the URL's chooser.
		share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertEquals("Game", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Play this http://example.com", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
