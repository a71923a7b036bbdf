// Stand-in for Google Mobile Ads' rewarded load callback, which no registry serves.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    /** The ad loaded. */
    public void a() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
