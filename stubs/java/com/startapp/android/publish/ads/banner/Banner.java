// Stand-in for the StartApp SDK's banner, which no registry serves: a blank view whose ad is
// received at once, reported on the main thread.
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Banner extends View {
    public Banner(Activity activity, BannerListener listener) {
        super(activity);
        // Only success is reported; failure and click callbacks never come.
        new Handler(Looper.getMainLooper()).post(() -> listener.onReceiveAd(this));
    }

    /** A banner's height, 50dp, across the width it is given. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }
}
