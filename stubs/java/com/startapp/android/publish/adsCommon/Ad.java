// Stand-in for the StartApp SDK's ad, which no registry serves.
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
    public enum AdState { UN_INITIALIZED, PROCESSING, READY }

    protected AdState state = AdState.UN_INITIALIZED;

    public AdState getState() {
        return state;
    }
}
