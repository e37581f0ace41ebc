package com.cloudtech.videoads.api;

/**
 * Stand-in for the CloudTech (YeahMobi) ad SDK's video-playback listener (an ad service, not
 * served, not rebuilt).
 */
public interface VideoAdListener {

    void videoPlayBegin(CTRewardInterstitialAd ctRewardInterstitialAd);

    void videoPlayFinished(CTRewardInterstitialAd ctRewardInterstitialAd);

    void videoPlayError(CTRewardInterstitialAd ctRewardInterstitialAd, Exception e);

    void videoClosed(CTRewardInterstitialAd ctRewardInterstitialAd);
}
