package com.cloudtech.ads.core;

import com.cloudtech.ads.vo.AdsNativeVO;

/**
 * Stand-in for the CloudTech (YeahMobi) ad SDK's ad-event listener (an ad service, not served,
 * not rebuilt).
 */
public interface CTAdEventListener {

    void onAdviewGotAdSucceed(CTNative ctNative);

    void onAdviewGotAdFail(CTNative ctNative);

    void onAdviewClicked(CTNative ctNative);

    void onAdviewClosed(CTNative ctNative);

    void onAdviewDismissedLandpage(CTNative ctNative);

    void onAdviewIntoLandpage(CTNative ctNative);

    void onAdviewDestroyed(CTNative ctNative);

    void onInterstitialLoadSucceed(CTNative ctNative);

    void onStartLandingPageFail(CTNative ctNative);

    void onAdsVoGotAdSucceed(AdsNativeVO adsNativeVO);
}
