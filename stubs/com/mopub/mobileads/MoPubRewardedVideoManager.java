/*
 * Each report only writes a log line, which the custom-event tests read back, and adNetworkId is
 * ignored; the MoPub SDK instead passes these events on to the app's rewarded-video listener.
 */
package com.mopub.mobileads;

import android.support.annotation.NonNull;
import android.util.Log;

import com.mopub.common.MoPubReward;

/**
 * Stand-in for the MoPub SDK's rewarded-video manager (an ad service, not served, not rebuilt):
 * only the static calls through which custom events report. Each one logs the event, the custom
 * event's class and any error or reward under the tag "MoPubRewardedVideoManager".
 */
public class MoPubRewardedVideoManager {

    private static final String TAG = "MoPubRewardedVideoManager";

    public static void onRewardedVideoLoadSuccess(
            @NonNull Class<? extends CustomEventRewardedVideo> customEventClass,
            @NonNull String adNetworkId) {
        log("onRewardedVideoLoadSuccess", customEventClass, null);
    }

    public static void onRewardedVideoLoadFailure(
            @NonNull Class<? extends CustomEventRewardedVideo> customEventClass,
            @NonNull String adNetworkId, @NonNull MoPubErrorCode errorCode) {
        log("onRewardedVideoLoadFailure", customEventClass, errorCode);
    }

    public static void onRewardedVideoStarted(
            @NonNull Class<? extends CustomEventRewardedVideo> customEventClass,
            @NonNull String adNetworkId) {
        log("onRewardedVideoStarted", customEventClass, null);
    }

    public static void onRewardedVideoPlaybackError(
            @NonNull Class<? extends CustomEventRewardedVideo> customEventClass,
            @NonNull String adNetworkId, @NonNull MoPubErrorCode errorCode) {
        log("onRewardedVideoPlaybackError", customEventClass, errorCode);
    }

    public static void onRewardedVideoCompleted(
            @NonNull Class<? extends CustomEventRewardedVideo> customEventClass,
            @NonNull String adNetworkId, @NonNull MoPubReward moPubReward) {
        log("onRewardedVideoCompleted", customEventClass, moPubReward);
    }

    public static void onRewardedVideoClosed(
            @NonNull Class<? extends CustomEventRewardedVideo> customEventClass,
            @NonNull String adNetworkId) {
        log("onRewardedVideoClosed", customEventClass, null);
    }

    private static void log(String event, Class<?> customEventClass, Object detail) {
        Log.i(TAG, event + " " + customEventClass.getSimpleName() + (detail == null ? "" : " " + detail));
    }
}
