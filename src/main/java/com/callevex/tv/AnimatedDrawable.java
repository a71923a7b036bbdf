/*
 * Base class for drawables whose frames are driven by ValueAnimators. Subclasses supply the
 * animators through createAnimators and paint each frame in drawFrame with a shared white,
 * anti-aliased fill Paint. start builds the animators once, attaches any listener registered for
 * each one with setUpdateListener, starts them and invalidates the drawable. stop ends the
 * animators that have started and strips their listeners. Each bounds change is copied into a new
 * Rect, which subclasses read through bounds, getWidth and getHeight.
 */
package com.callevex.tv;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AnimatedDrawable extends Drawable implements Animatable {
    /**
     * A shared zero-size Rect used until the first bounds change, so getWidth and getHeight return
     * 0 before layout.
     */
    private static final Rect EMPTY_BOUNDS = new Rect();
    /**
     * Keyed by animator instance, so a listener must be registered against the same objects that
     * createAnimators returned.
     */
    private HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> listeners = new HashMap<>();
    private ArrayList<ValueAnimator> animators;
    private boolean initialized;
    private Paint paint;
    private int alpha = 255;
    protected Rect bounds = EMPTY_BOUNDS;

    public AnimatedDrawable() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    private void initAnimators() {
        // The flag lets createAnimators run only once. If it returned null, every later start
        // returns early and the method is not called again.
        if (!initialized) {
            animators = createAnimators();
            initialized = true;
        }
    }

    private boolean hasStartedAnimator() {
        for (ValueAnimator animator : animators) {
            // Only the first animator is inspected, because the loop returns on its first pass. An
            // empty list gives false.
            return animator.isStarted();
        }
        return false;
    }

    private void startAnimators() {
        for (int i = 0, size = animators.size(); i < size; i++) {
            ValueAnimator animator = animators.get(i);
            ValueAnimator.AnimatorUpdateListener updateListener = listeners.get(animator);
            if (updateListener != null) {
                // Listeners are attached again on every start because endAnimators removes all of
                // them.
                animator.addUpdateListener(updateListener);
            }
            animator.start();
        }
    }

    private void endAnimators() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                if (animator != null && animator.isStarted()) {
                    // The listeners are removed before end(), so they do not receive the final
                    // value that end() jumps to.
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public int getWidth() {
        return bounds.width();
    }

    public void redraw() {
        invalidateSelf();
    }

    public abstract void drawFrame(Canvas canvas, Paint paint);

    @Override
    public void draw(Canvas canvas) {
        drawFrame(canvas, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // The value is only stored for getAlpha. The paint passed to drawFrame is not changed by
        // it.
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void start() {
        initAnimators();

        if (animators == null) {
            return;
        }

        // Returning here keeps a second start from restarting animators that are already running.
        if (hasStartedAnimator()) {
            return;
        }

        startAnimators();
        invalidateSelf();
    }

    @Override
    public void stop() {
        endAnimators();
    }

    public void setUpdateListener(
            ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        listeners.put(animator, listener);
    }

    @Override
    public boolean isRunning() {
        // Animators are created lazily on the first start()
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            // As in hasStartedAnimator, only the first animator decides the result.
            return animator.isRunning();
        }
        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        applyBounds(bounds);
    }

    public void applyBounds(Rect bounds) {
        updateBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public void updateBounds(int left, int top, int right, int bottom) {
        // A new Rect is assigned rather than the existing one being updated, so the shared
        // EMPTY_BOUNDS is never mutated.
        this.bounds = new Rect(left, top, right, bottom);
    }

    public int getHeight() {
        return bounds.height();
    }

    public abstract ArrayList<ValueAnimator> createAnimators();
}
