package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/** Represents a request being loaded. */
abstract class a<T> {
  /** Weak reference to the target that also remembers its owning request. */
  static class RequestWeakReference<M> extends WeakReference<M> {
    /**
     * Lets the request be found from its reference once the target is collected and the reference
     * is queued.
     */
    final a action;

    public RequestWeakReference(a action, M referent, ReferenceQueue<? super M> q) {
      super(referent, q);
      this.action = action;
    }
  }

  final Picasso picasso;
  final Request request;
  final WeakReference<T> target;
  final boolean noFade;
  final int memoryPolicy;
  final int networkPolicy;
  final int errorResId;
  final Drawable errorDrawable;
  final String key;
  final Object tag;

  boolean willReplay;
  boolean cancelled;

  a(Picasso picasso, T target, Request request, int memoryPolicy,
      int networkPolicy, int errorResId, Drawable errorDrawable, String key, Object tag,
      boolean noFade) {
    this.picasso = picasso;
    this.request = request;
    // The target is held weakly on Picasso's queue. A null target leaves this.target null, so
    // getTarget() returns null.
    this.target =
        target == null ? null : new RequestWeakReference<T>(this, target, picasso.referenceQueue);
    this.memoryPolicy = memoryPolicy;
    this.networkPolicy = networkPolicy;
    this.noFade = noFade;
    this.errorResId = errorResId;
    this.errorDrawable = errorDrawable;
    this.key = key;
    // Defaults to this request, so the tag is never null.
    this.tag = (tag != null ? tag : this);
  }

  abstract void complete(Bitmap result, Picasso.LoadedFrom from);

  abstract void error();

  /**
   * Sets the flag that isCancelled() reports. Nothing here clears it.
   */
  void cancel() {
    cancelled = true;
  }

  String getKey() {
    return key;
  }

  Request getRequest() {
    return request;
  }

  T getTarget() {
    return target == null ? null : target.get();
  }

  Picasso.Priority getPriority() {
    return request.priority;
  }

  int getMemoryPolicy() {
    return memoryPolicy;
  }

  int getNetworkPolicy() {
    return networkPolicy;
  }

  Object getTag() {
    return tag;
  }

  boolean isCancelled() {
    return cancelled;
  }

  boolean willReplay() {
    return willReplay;
  }

  Picasso getPicasso() {
    return picasso;
  }
}
