/*
 * Drives DuRewardedVideo in the order the MoPub SDK uses (checkAndInitializeSdk,
 * loadWithSdkInitialized, hasVideoAvailable, showVideo, onInvalidate) against stub DU classes that
 * load and play at once. Each report the custom event makes to MoPubRewardedVideoManager lands in
 * the log, and reported() reads that log back so the whole sequence can be compared.
 * YeahMobiRewardedVideoTest reuses reported().
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DuRewardedVideoTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final Map<String, Object> localExtras = new HashMap<>();

    /**
     * Returns the logged messages in the order they were written; since tests compare the full
     * list, any other entry under this tag would fail them.
     */
    static List<String> reported() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MoPubRewardedVideoManager")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * A null json leaves the key out entirely, so the missing-extra case tests an absent key, not
     * a null value.
     */
    private static Map<String, String> extras(String adunitId, String json) {
        Map<String, String> extras = new HashMap<>();
        extras.put("adunit_id", adunitId);
        if (json != null) {
            extras.put("json", json);
        }
        return extras;
    }

    @Test
    public void loadsAndShowsARewardedVideo() throws Exception {
        DuRewardedVideo video = new DuRewardedVideo();
        // The json names one video placement whose pid, 137, equals the ad unit id.
        Map<String, String> extras = extras("137", "{\"video\":[{\"pid\":137}]}");

        // With both extras present initialization succeeds; without json it fails, as the second
        // test shows.
        assertTrue(video.checkAndInitializeSdk(activity, localExtras, extras));
        video.loadWithSdkInitialized(activity, localExtras, extras);
        assertTrue(video.hasVideoAvailable());
        video.showVideo();

        // The stub ad stops being playable once played, so nothing is available after showing.
        assertFalse(video.hasVideoAvailable());
        // The reward is logged as "label amount": label "reward", amount 1.
        assertEquals(Arrays.asList(
                "onRewardedVideoLoadSuccess DuRewardedVideo",
                "onRewardedVideoStarted DuRewardedVideo",
                "onRewardedVideoCompleted DuRewardedVideo reward 1",
                "onRewardedVideoClosed DuRewardedVideo"), reported());
    }

    @Test
    public void needsBothExtrasAndHasNoVideoBeforeLoadOrAfterInvalidate() throws Exception {
        DuRewardedVideo video = new DuRewardedVideo();
        assertFalse(video.checkAndInitializeSdk(activity, localExtras, extras("137", null)));
        assertFalse(video.hasVideoAvailable());

        // An empty json object names no placement, yet the load still reports success.
        Map<String, String> extras = extras("137", "{}");
        video.loadWithSdkInitialized(activity, localExtras, extras);
        video.onInvalidate();
        assertFalse(video.hasVideoAvailable());
        // Only the load success is reported: invalidating produces no report, and nothing was
        // shown.
        assertEquals(Arrays.asList("onRewardedVideoLoadSuccess DuRewardedVideo"), reported());
    }
}
