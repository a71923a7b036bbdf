// Stand-in for the StartApp SDK's interstitial, which no registry serves: it loads at once and,
// when shown, is hidden at once.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
    }

    public void loadAd() {
        state = AdState.READY;
    }

    public boolean isReady() {
        return state == AdState.READY;
    }

    /**
     * Never calls adClicked or adNotDisplayed.
     */
    public void showAd(AdDisplayListener listener) {
        state = AdState.UN_INITIALIZED;
        listener.adDisplayed(this);
        listener.adHidden(this);
    }
}
