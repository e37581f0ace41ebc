package com.duapps.ad.video;

import android.content.Context;

/**
 * Stand-in for the DU ad SDK's video-ad factory (an ad service, not served, not rebuilt): one
 * new video ad for the placement id on each call.
 */
public class DuVideoAdsManager {

    public static DuVideoAd getVideoAd(Context context, int pid) {
        return new DuVideoAd();
    }
}
