// Stand-in for Google Mobile Ads' rewarded ad, which no registry serves: it loads at once and,
// when shown, closes at once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        callback.a();
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        callback.a();
    }
}
