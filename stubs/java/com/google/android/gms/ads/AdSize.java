// Stand-in for Google Mobile Ads' banner size, which no registry serves.
package com.google.android.gms.ads;

public class AdSize {
    /** The smart banner size. */
    public static final AdSize m = new AdSize();
}
