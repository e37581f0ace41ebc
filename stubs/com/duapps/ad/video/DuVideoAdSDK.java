package com.duapps.ad.video;

import android.content.Context;

/**
 * Stand-in for the DU ad SDK's video set-up (an ad service, not served, not rebuilt): with no
 * service to reach, init has nothing to set up.
 */
public class DuVideoAdSDK {

    public static void init(Context context, String configJson) {
    }
}
