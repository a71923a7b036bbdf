// Stand-in for Google Mobile Ads' interstitial, which no registry serves: it loads at once and,
// when shown, closes at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Unlike the SDK, the listener's loaded callback never fires.
        loaded = true;
    }

    /** Whether an ad is loaded. */
    public boolean b() {
        return loaded;
    }

    /** Whether an ad is loading. */
    public boolean c() {
        return false;
    }

    /** Shows the ad, which closes at once. */
    public void d() {
        loaded = false;
        if (listener != null) listener.a();
    }
}
