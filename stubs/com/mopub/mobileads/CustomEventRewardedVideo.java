package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mopub.common.LifecycleListener;

import java.util.Map;

/**
 * Stand-in for the MoPub SDK's base class of rewarded-video custom events (an ad service, not
 * served, not rebuilt). The SDK, from this package, initializes a custom event with
 * checkAndInitializeSdk, loads it with loadWithSdkInitialized, asks hasVideoAvailable, calls
 * showVideo and finally onInvalidate; the custom event reports back through
 * MoPubRewardedVideoManager.
 */
public abstract class CustomEventRewardedVideo {

    /**
     * Listener an ad network SDK may be handed by a custom event.
     */
    public interface CustomEventRewardedVideoListener {
    }

    @Nullable
    protected CustomEventRewardedVideoListener getVideoListenerForSdk() {
        return null;
    }

    @Nullable
    protected abstract LifecycleListener getLifecycleListener();

    @NonNull
    protected abstract String getAdNetworkId();

    protected abstract boolean checkAndInitializeSdk(@NonNull Activity launcherActivity,
            @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras)
            throws Exception;

    protected abstract void loadWithSdkInitialized(@NonNull Activity activity,
            @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras)
            throws Exception;

    protected abstract void onInvalidate();

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();
}
