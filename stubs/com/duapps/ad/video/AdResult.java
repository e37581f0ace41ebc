package com.duapps.ad.video;

/**
 * Stand-in for the DU ad SDK's result of a played video ad (an ad service, not served, not
 * rebuilt): whether the video was watched through.
 */
public class AdResult {

    private final boolean successfulView;

    AdResult(boolean successfulView) {
        this.successfulView = successfulView;
    }

    public boolean isSuccessfulView() {
        return successfulView;
    }
}
