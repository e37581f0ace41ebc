package com.cloudtech.ads.core;

import android.content.Context;

/**
 * Stand-in for the CloudTech (YeahMobi) ad SDK's set-up (an ad service, not served, not rebuilt):
 * with no service to reach, init has nothing to set up.
 */
public class CTService {

    public static void init(Context context, String slotId) {
    }
}
