// Stand-in for Google Mobile Ads' rewarded callback, which no registry serves.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public abstract void onUserEarnedReward(RewardItem item);

    /** The ad was closed. */
    public void a() {
    }

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
