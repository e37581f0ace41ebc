package com.duapps.ad;

/**
 * Stand-in for the DU ad SDK's error (an ad service, not served, not rebuilt). The stand-in loads
 * without a network and never fails, so none is made; it only types DuVideoAdListener.onAdError.
 */
public class AdError {
}
