package com.duapps.ad.base;

import android.content.Context;

/**
 * Stand-in for the DU ad SDK's network set-up (an ad service, not served, not rebuilt): with no
 * service to reach, init has nothing to set up.
 */
public class DuAdNetwork {

    public static void init(Context context, String configJson) {
    }
}
