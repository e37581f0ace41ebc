package com.duapps.ad.video;

import com.duapps.ad.AdError;

/**
 * Stand-in for the DU ad SDK's video-ad listener (an ad service, not served, not rebuilt).
 */
public interface DuVideoAdListener {

    void onAdEnd(AdResult adResult);

    void onAdStart();

    void onAdError(AdError adError);

    void onAdPlayable();
}
