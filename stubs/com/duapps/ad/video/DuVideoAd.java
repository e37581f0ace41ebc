package com.duapps.ad.video;

import android.content.Context;

/**
 * Stand-in for the DU ad SDK's video ad (an ad service, not served, not rebuilt). Without a
 * network: load makes the ad playable and reports onAdPlayable; playAd on a playable ad reports
 * onAdStart, then onAdEnd with a successful view, and the ad is no longer playable.
 */
public class DuVideoAd {

    private DuVideoAdListener listener;
    private boolean playable;

    public void setListener(DuVideoAdListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public void load() {
        playable = true;
        if (listener != null) {
            listener.onAdPlayable();
        }
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd(Context context) {
        if (!playable) {
            return;
        }
        playable = false;
        if (listener != null) {
            listener.onAdStart();
            listener.onAdEnd(new AdResult(true));
        }
    }
}
