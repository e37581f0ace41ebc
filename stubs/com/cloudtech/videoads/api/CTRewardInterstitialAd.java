package com.cloudtech.videoads.api;

import android.content.Context;

import com.cloudtech.ads.core.CTAdEventListener;
import com.cloudtech.ads.core.CTNative;

/**
 * Stand-in for the CloudTech (YeahMobi) ad SDK's rewarded video ad (an ad service, not served, not
 * rebuilt). Without a network: preload makes the ad ready and reports onAdviewGotAdSucceed with
 * it; show on a ready ad reports videoPlayBegin, videoPlayFinished and videoClosed, and the ad is
 * no longer ready.
 */
public class CTRewardInterstitialAd extends CTNative {

    private boolean ready;

    public static CTRewardInterstitialAd preload(String slotId, Context context, boolean isTest,
            CTAdEventListener listener) {
        CTRewardInterstitialAd ad = new CTRewardInterstitialAd();
        ad.ready = true;
        listener.onAdviewGotAdSucceed(ad);
        return ad;
    }

    public boolean isReadyToDisplay() {
        return ready;
    }

    public void show(Context context, VideoAdListener listener) {
        if (!ready) {
            return;
        }
        ready = false;
        listener.videoPlayBegin(this);
        listener.videoPlayFinished(this);
        listener.videoClosed(this);
    }
}
