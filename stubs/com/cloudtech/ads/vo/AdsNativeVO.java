package com.cloudtech.ads.vo;

/**
 * Stand-in for the CloudTech (YeahMobi) ad SDK's native-ad data (an ad service, not served, not
 * rebuilt). It only types CTAdEventListener.onAdsVoGotAdSucceed; the stand-in never makes one.
 */
public class AdsNativeVO {
}
