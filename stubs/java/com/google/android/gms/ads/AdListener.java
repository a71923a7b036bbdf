// Stand-in for Google Mobile Ads' listener, which no registry serves.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad was closed. */
    public void a() {
    }

    /** The ad loaded. */
    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
