package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/** Represents a request being loaded. */
abstract class a<T> {
  /** Weak reference to the target that also remembers its owning request. */
  static class a_2<M> extends WeakReference<M> {
    /**
     * Lets the request be found from its reference once the target is collected and the reference
     * is queued.
     */
    final a a;

    public a_2(a action, M referent, ReferenceQueue<? super M> q) {
      super(referent, q);
      this.a = action;
    }
  }

  final Picasso a;
  final Request b;
  final WeakReference<T> c;
  final boolean d;
  final int e;
  final int f;
  final int g;
  final Drawable h;
  final String i;
  final Object j;

  boolean k;
  boolean l;

  a(Picasso picasso, T target, Request request, int memoryPolicy,
      int networkPolicy, int errorResId, Drawable errorDrawable, String key, Object tag,
      boolean noFade) {
    this.a = picasso;
    this.b = request;
    // The target is held weakly on Picasso's queue. A null target leaves c null, so j() returns
    // null.
    this.c =
        target == null ? null : new a_2<T>(this, target, picasso.referenceQueue);
    this.e = memoryPolicy;
    this.f = networkPolicy;
    this.d = noFade;
    this.g = errorResId;
    this.h = errorDrawable;
    this.i = key;
    // Defaults to this request, so the tag is never null.
    this.j = (tag != null ? tag : this);
  }

  abstract void a(Bitmap result, Picasso.LoadedFrom from);

  abstract void b();

  /**
   * Sets the flag that k() reports. Nothing here clears it.
   */
  void a() {
    l = true;
  }

  String c() {
    return i;
  }

  Request h() {
    return b;
  }

  T j() {
    return c == null ? null : c.get();
  }

  Picasso.Priority g() {
    return b.priority;
  }

  int d() {
    return e;
  }

  int e() {
    return f;
  }

  Object i() {
    return j;
  }

  boolean k() {
    return l;
  }

  boolean l() {
    return k;
  }

  Picasso f() {
    return a;
  }
}
