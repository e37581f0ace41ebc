/*
 * Runs YeahMobiRewardedVideo through the same MoPub call order as the DU test, against stub
 * CloudTech classes that need only the adunit_id extra. It also checks that showVideo with no
 * ready ad reports a playback error instead of playing, both before any load and after
 * onInvalidate.
 */
package com.mopub.mobileads;

import static com.mopub.mobileads.DuRewardedVideoTest.reported;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class YeahMobiRewardedVideoTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final Map<String, Object> localExtras = new HashMap<>();
    /**
     * Unlike the DU custom event, only the ad unit id is given; no json extra is needed.
     */
    private final Map<String, String> extras = Collections.singletonMap("adunit_id", "slot-42");

    @Test
    public void loadsAndShowsARewardedVideo() throws Exception {
        YeahMobiRewardedVideo video = new YeahMobiRewardedVideo();

        assertTrue(video.checkAndInitializeSdk(activity, localExtras, extras));
        video.loadWithSdkInitialized(activity, localExtras, extras);
        assertTrue(video.hasVideoAvailable());
        video.showVideo();

        // The stub ad is no longer ready after show, so nothing is available afterwards.
        assertFalse(video.hasVideoAvailable());
        // The reward is logged as "label amount": label "reward", amount 1.
        assertEquals(Arrays.asList(
                "onRewardedVideoLoadSuccess YeahMobiRewardedVideo",
                "onRewardedVideoStarted YeahMobiRewardedVideo",
                "onRewardedVideoCompleted YeahMobiRewardedVideo reward 1",
                "onRewardedVideoClosed YeahMobiRewardedVideo"), reported());
    }

    @Test
    public void showWithoutALoadedAdReportsAPlaybackError() throws Exception {
        YeahMobiRewardedVideo video = new YeahMobiRewardedVideo();
        // Empty extras make initialization fail; the show that follows, with nothing loaded, must
        // report the first playback error.
        assertFalse(video.checkAndInitializeSdk(activity, localExtras, new HashMap<String, String>()));
        video.showVideo();

        video.loadWithSdkInitialized(activity, localExtras, extras);
        // Invalidating drops the loaded ad, so the next show reports a second playback error
        // rather than playing.
        video.onInvalidate();
        assertFalse(video.hasVideoAvailable());
        video.showVideo();

        // Errors carry the error code as detail; no start, completion or close is reported.
        assertEquals(Arrays.asList(
                "onRewardedVideoPlaybackError YeahMobiRewardedVideo VIDEO_PLAYBACK_ERROR",
                "onRewardedVideoLoadSuccess YeahMobiRewardedVideo",
                "onRewardedVideoPlaybackError YeahMobiRewardedVideo VIDEO_PLAYBACK_ERROR"), reported());
    }
}
