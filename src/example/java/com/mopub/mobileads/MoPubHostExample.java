package com.mopub.mobileads;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/**
 * MoPub's part for the two rewarded-video custom events, and no more: initialize, load, ask for a
 * video and show it, as the MoPub SDK does. What the custom events report reaches the stand-in
 * MoPubRewardedVideoManager, which logs it; the log is printed here. It lives in the SDK's package,
 * since the custom events' members are protected, as the SDK calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class MoPubHostExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShadowLog.stream = System.out;

        Map<String, String> du = new HashMap<>();
        du.put("adunit_id", "137");
        du.put("json", "{\"video\":[{\"pid\":137}]}");
        Map<String, String> yeahMobi = new HashMap<>();
        yeahMobi.put("adunit_id", "slot-42");

        loadAndShow(new DuRewardedVideo(), activity, du);
        loadAndShow(new YeahMobiRewardedVideo(), activity, yeahMobi);
        loadAndShow(new YeahMobiRewardedVideo(), activity, new HashMap<String, String>());

        System.out.println("-- YeahMobiRewardedVideo: showVideo before any load");
        new YeahMobiRewardedVideo().showVideo();
    }

    private static void loadAndShow(CustomEventRewardedVideo video, Activity activity,
            Map<String, String> serverExtras) throws Exception {
        String name = video.getClass().getSimpleName();
        System.out.println("-- " + name + " with server extras " + serverExtras);
        Map<String, Object> localExtras = new HashMap<>();
        boolean initialized = video.checkAndInitializeSdk(activity, localExtras, serverExtras);
        System.out.println(name + " checkAndInitializeSdk: " + initialized);
        if (!initialized) {
            return;
        }
        video.loadWithSdkInitialized(activity, localExtras, serverExtras);
        System.out.println(name + " hasVideoAvailable: " + video.hasVideoAvailable());
        video.showVideo();
        System.out.println(name + " hasVideoAvailable after showVideo: " + video.hasVideoAvailable());
    }
}
