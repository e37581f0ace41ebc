/*
 * Adapts an external ad SDK's rewarded interstitial video to MoPub's rewarded-video custom event.
 * checkAndInitializeSdk starts the SDK with the ad unit id from server extras.
 * loadWithSdkInitialized then preloads an ad and reports load success or no-fill to
 * MoPubRewardedVideoManager. showVideo plays the ad when it is ready and relays start, completion,
 * errors and close. The preloaded ad and the context saved at load time are state that showVideo
 * reads, so a load must come before a show.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cloudtech.ads.core.CTAdEventListener;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.cloudtech.ads.vo.AdsNativeVO;
import com.cloudtech.videoads.api.CTRewardInterstitialAd;
import com.cloudtech.videoads.api.VideoAdListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

import java.util.Map;

public class YeahMobiRewardedVideo extends CustomEventRewardedVideo {

    /**
     * Application context saved by loadWithSdkInitialized and later passed to show; it is null
     * until a load has run.
     */
    private Context context;

    /**
     * Server-extras key holding the ad unit id, read by both SDK initialization and ad loading.
     */
    private static final String ADUNIT_ID = "adunit_id";

    private static boolean sInitialized = false;
    /**
     * Ad returned by preload; it is null before any load and after onInvalidate, and
     * hasVideoAvailable tests for that.
     */
    private CTRewardInterstitialAd ctRewardInterstitialAd;

    private static boolean sAdCached = false;


    /**
     * Checks only that the key is present, so a key mapped to null still passes.
     */
    private boolean extrasAreValid(Map<String, String> extras) {
        return extras != null && extras.containsKey(ADUNIT_ID);
    }

    @Override
    public boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Without the ad unit id the SDK is not initialized and false is returned.
        if (extrasAreValid(serverExtras)) {
            CTService.init(launcherActivity, serverExtras.get(ADUNIT_ID));
            return true;
        }
        return false;
    }

    @Override
    @NonNull
    public String getAdNetworkId() {
        return "";
    }

    @Override
    @NonNull
    public LifecycleListener getLifecycleListener() {
        return null;
    }

    @Nullable
    @Override
    protected CustomEventRewardedVideoListener getVideoListenerForSdk() {
        return null;
    }

    @Override
    public boolean hasVideoAvailable() {
        // Requires both a preloaded ad and the SDK reporting it ready, so an ad whose load is
        // still in progress counts as unavailable.
        return ctRewardInterstitialAd != null && ctRewardInterstitialAd.isReadyToDisplay();
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        String adunitId = serverExtras.get(ADUNIT_ID);
        context = activity.getApplicationContext();
        // preload returns the ad object at once, and readiness is reported later through this
        // listener. Only its load success and failure callbacks are forwarded to MoPub.
        ctRewardInterstitialAd = CTRewardInterstitialAd.preload(adunitId, activity, false, new CTAdEventListener() {
            @Override
            public void onAdviewGotAdSucceed(CTNative ctNative) {
                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(YeahMobiRewardedVideo.class, "");
            }

            @Override
            public void onAdviewGotAdFail(CTNative ctNative) {
                // Every load failure is reported as no fill, whatever its cause.
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(YeahMobiRewardedVideo.class, "", MoPubErrorCode.NETWORK_NO_FILL);

            }

            @Override
            public void onAdviewClicked(CTNative ctNative) {

            }

            @Override
            public void onAdviewClosed(CTNative ctNative) {

            }

            @Override
            public void onAdviewDismissedLandpage(CTNative ctNative) {

            }

            @Override
            public void onAdviewIntoLandpage(CTNative ctNative) {

            }

            @Override
            public void onAdviewDestroyed(CTNative ctNative) {

            }

            @Override
            public void onInterstitialLoadSucceed(CTNative ctNative) {

            }

            @Override
            public void onStartLandingPageFail(CTNative ctNative) {

            }

            @Override
            public void onAdsVoGotAdSucceed(AdsNativeVO adsNativeVO) {

            }
        });
    }

    @Override
    protected void onInvalidate() {
        // Clearing the reference makes hasVideoAvailable false, so a later showVideo reports a
        // playback error.
        ctRewardInterstitialAd = null;
    }

    @Override
    public void showVideo() {
        if (hasVideoAvailable()) {
            // Shows using the application context saved by the most recent load rather than an
            // activity.
            ctRewardInterstitialAd.show(context, new VideoAdListener() {
                @Override
                public void videoPlayBegin(CTRewardInterstitialAd ctRewardInterstitialAd) {
                    MoPubRewardedVideoManager.onRewardedVideoStarted(YeahMobiRewardedVideo.class, "");
                }

                @Override
                public void videoPlayFinished(CTRewardInterstitialAd ctRewardInterstitialAd) {
                    // Completion always grants a fixed reward of one unit labeled "reward",
                    // whatever the server extras contain.
                    MoPubRewardedVideoManager.onRewardedVideoCompleted(YeahMobiRewardedVideo.class, "", MoPubReward.success("reward", 1));
                }

                @Override
                public void videoPlayError(CTRewardInterstitialAd ctRewardInterstitialAd, Exception e) {
                    MoPubRewardedVideoManager.onRewardedVideoPlaybackError(YeahMobiRewardedVideo.class, "", MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
                }

                @Override
                public void videoClosed(CTRewardInterstitialAd ctRewardInterstitialAd) {
                    MoPubRewardedVideoManager.onRewardedVideoClosed(YeahMobiRewardedVideo.class, "");
                }
            });
        } else {
            // Showing with nothing ready is reported as a playback error.
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(YeahMobiRewardedVideo.class, "", MoPubErrorCode.VIDEO_PLAYBACK_ERROR);

        }
    }
}
