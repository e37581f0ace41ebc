package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK's error codes (an ad service, not served, not rebuilt): only the
 * codes the custom events report.
 */
public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_NO_FILL,
    VIDEO_PLAYBACK_ERROR
}
