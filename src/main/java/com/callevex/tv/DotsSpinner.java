package com.callevex.tv;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class DotsSpinner extends AnimatedDrawable {

  float scales[] = new float[] {
      1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f
  };

  int alphas[] = new int[] {
      255, 255, 255, 255, 255, 255, 255, 255
  };

  @Override public void drawFrame(Canvas canvas, Paint paint) {
    float radius = getWidth() / 10;
    float freePoints = getWidth() / 2 - radius;

    for (int i = 0; i < 8; i++) {
      canvas.save();

      Point point = getPointOnCircle(getWidth(), getHeight(), freePoints, (i) * Math.PI / 4);

      canvas.translate(point.x, point.y);
      canvas.scale(scales[i], scales[i]);
      paint.setAlpha(alphas[i]);

      canvas.drawCircle(0, 0, radius, paint);
      canvas.restore();
    }
  }

  @Override public ArrayList<ValueAnimator> createAnimators() {

    ArrayList<ValueAnimator> animators = new ArrayList<>();

    int delays[] = new int[] {
        0, 120, 240, 360, 480, 600, 720, 780, 840
    };

    for (int i = 0; i < 8; i++) {
      final int index = i;
      ValueAnimator scaleAnim = ValueAnimator.ofFloat(1f, 0.4f, 1f);
      scaleAnim.setDuration(1000);
      scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
      scaleAnim.setStartDelay(delays[i]);
      setUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator animation) {
          scales[index] = (float) animation.getAnimatedValue();
          redraw();
        }
      });

      ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 77, 255);
      alphaAnim.setDuration(1000);
      alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
      alphaAnim.setStartDelay(delays[i]);
      setUpdateListener(alphaAnim, new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator animation) {
          alphas[index] = (int) animation.getAnimatedValue();
          redraw();
        }
      });
      animators.add(scaleAnim);
      animators.add(alphaAnim);
    }

    return animators;
  }

  Point getPointOnCircle(int parentWidth, int parentHeight, float radius, double degree) {
    return new Point((float) ((parentWidth / 2) + radius * Math.cos(degree)),
        (float) ((parentHeight / 2) + radius * Math.sin(degree)));
  }

  final class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
      this.x = x;
      this.y = y;
    }
  }
}
