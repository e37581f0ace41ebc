/*
 * Adapts a video ad SDK to MoPub's rewarded-video custom event. checkAndInitializeSdk sets up both
 * SDK entry points with the server's json extra, and loadWithSdkInitialized fetches the ad for the
 * numeric ad unit, attaches a listener that turns SDK callbacks into MoPubRewardedVideoManager
 * events, and starts loading. The activity and ad saved by loading are then used by
 * hasVideoAvailable and showVideo, and onInvalidate detaches the listener and drops the ad.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.duapps.ad.AdError;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAd;
import com.duapps.ad.video.DuVideoAdListener;
import com.duapps.ad.video.DuVideoAdSDK;
import com.duapps.ad.video.DuVideoAdsManager;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

import java.util.Map;

public class DuRewardedVideo extends CustomEventRewardedVideo {

    private static final String ADUNIT_ID   = "adunit_id";
    private static final String JSON        = "json";

    private Context context;
    private DuVideoAd mDuVideoAd;

    @Override
    protected boolean hasVideoAvailable() {
        // The null check makes this false before any load and after onInvalidate.
        return mDuVideoAd != null && mDuVideoAd.isAdPlayable();
    }

    @Override
    protected void showVideo() {
        // Plays only when the SDK reports the ad ready; otherwise the call does nothing.
        if (mDuVideoAd.isAdPlayable()) {
            mDuVideoAd.playAd(context);
        }
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Stays false when either extra is missing, so neither SDK is initialized.
        boolean retVal = false;

        if (extrasAreValid(serverExtras)) {
            String json = serverExtras.get(JSON);
            DuAdNetwork.init(launcherActivity.getApplicationContext(), json);
            DuVideoAdSDK.init(launcherActivity.getApplicationContext(), json);
            retVal = true;
        }

        return retVal;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        String pid = serverExtras.get(ADUNIT_ID);

        context = activity;
        // A non-numeric ad unit id throws NumberFormatException here, which leaves this method
        // through its throws clause.
        mDuVideoAd = DuVideoAdsManager.getVideoAd(activity, Integer.parseInt(pid));
        mDuVideoAd.setListener(new DuVideoAdListener() {

            @Override
            public void onAdEnd(AdResult adResult) {
                // The reward is granted only for a successful view.
                if (adResult.isSuccessfulView()) {
                    MoPubRewardedVideoManager.onRewardedVideoCompleted(DuRewardedVideo.class,
                            "", MoPubReward.success("reward", 1));
                }
                // Closed is reported whether or not the view succeeded, so a skipped video closes
                // without a reward.
                MoPubRewardedVideoManager.onRewardedVideoClosed(DuRewardedVideo.class, "");
            }

            @Override
            public void onAdStart() {
                MoPubRewardedVideoManager.onRewardedVideoStarted(DuRewardedVideo.class, "");
            }

            @Override
            public void onAdError(AdError adError) {
                // Every SDK error is reported as a load failure with NO_FILL, whatever its cause.
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(DuRewardedVideo.class, "", MoPubErrorCode.NO_FILL);
            }


            @Override
            public void onAdPlayable() {
                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(DuRewardedVideo.class, "");
            }
        });

        mDuVideoAd.load();
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return "";
    }

    @Override
    protected void onInvalidate() {
        if(mDuVideoAd != null) {
            // Clearing the listener first stops later SDK callbacks from reaching the manager.
            mDuVideoAd.clearListener();
            mDuVideoAd = null;
        }
    }

    /**
     * Only checks that the keys exist; their values may still be null or empty.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras != null
                && serverExtras.containsKey(ADUNIT_ID)
                && serverExtras.containsKey(JSON);
    }
}
