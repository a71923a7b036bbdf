/*
 * Maps touch gestures to GestureCallback calls: a double tap toggles playback, a single tap
 * toggles the controls, and a scroll either seeks or adjusts a level. Scroll handling measures the
 * whole drag from the gesture's first event and reads the screen size from the WindowManager on
 * every call.
 */
package com.quarivex.hdplayer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
    private Context context;
    private GestureCallback gestureCallback;

    public PlayerGestureListener(Context context, GestureCallback gestureCallback) {
        this.context = context;
        this.gestureCallback = gestureCallback;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        gestureCallback.togglePlayback();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // If either event is missing, the scroll is reported as handled and nothing else happens.
        if (e1 == null) return true;
        if (e2 == null) return true;

        // Start minus current, so a positive deltaX means a leftward drag and a positive deltaY
        // means an upward one.
        float deltaX = e1.getRawX() - e2.getRawX();
        float deltaY = e1.getRawY() - e2.getRawY();
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            // Fires on every scroll event past 60 raw pixels, not once per drag; for example,
            // deltaX -80 with deltaY 20 seeks forward.
            if (Math.abs(deltaX) > 60) {
                // Passes true (backwards) when the finger has moved left of where it started.
                gestureCallback.seek(deltaX > 0);
            }
        } else {
            if (Math.abs(deltaY) > 60) {
                // left fifth of the screen uses level type 1, right fifth uses level type 2
                if (e1.getX() < getScreenWidth(context) * 1.0 / 5) {
                    // A 300 px upward drag on a 1500 px tall screen passes 0.2; drags that start
                    // in the middle three fifths of the width are ignored.
                    gestureCallback.adjustLevel(deltaY / (getScreenHeight(context)), 1);
                } else if (e1.getX() > getScreenWidth(context) * 4.0 / 5) {
                    gestureCallback.adjustLevel(deltaY / (getScreenHeight(context)), 2);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        gestureCallback.toggleControls();
        return true;
    }

    private static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    private static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
}
