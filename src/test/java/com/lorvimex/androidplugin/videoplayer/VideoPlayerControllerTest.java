/*
 * Checks that the video-player controller starts an activity whose intent, given to
 * VideoPlayerActivity, makes it load the named raw video and start it once the video view reports
 * it is prepared.
 */
package com.lorvimex.androidplugin.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.lorvimex.androidplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerControllerTest {

	@Test
	public void playsTheNamedRawResourceWhenPrepared() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		new VideoPlayerController(activity).startVideoPlayerIntent("alert");
		// Robolectric records started activities instead of launching them, so the recorded intent
		// is replayed into VideoPlayerActivity below.
		Intent intent = shadowOf(activity).getNextStartedActivity();

		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		// The test relies on the VideoView being the third child of the activity's root layout.
		ShadowVideoView video = shadowOf((VideoView) layout.getChildAt(2));
		// The name "alert" passed to the controller must end up as the resource id of R.raw.alert
		// in an android.resource URI.
		assertEquals("android.resource://com.lorvimex.androidplugin/" + R.raw.alert, video.getVideoURIString());

		// The test fires the prepared listener itself, with a null player; playback must then
		// start and the latest dialog be hidden.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
