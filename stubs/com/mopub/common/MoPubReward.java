package com.mopub.common;

import android.support.annotation.NonNull;

/**
 * Stand-in for the MoPub SDK's reward (an ad service, not served, not rebuilt): a label and an
 * amount, written as "label amount".
 */
public final class MoPubReward {

    private final String label;
    private final int amount;

    private MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    @NonNull
    public static MoPubReward success(@NonNull String rewardLabel, int amount) {
        return new MoPubReward(rewardLabel, amount);
    }

    @Override
    public String toString() {
        return label + " " + amount;
    }
}
