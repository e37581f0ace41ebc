package com.cloudtech.ads.core;

/**
 * Stand-in for the CloudTech (YeahMobi) ad SDK's ad object (an ad service, not served, not
 * rebuilt), which CTAdEventListener is told about. The custom event reads nothing from it.
 */
public class CTNative {
}
