package com.callevex.tv;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * Process-wide network setup, run before the network work of screens and services.
 */
public class AppSetup {

  /**
   * Installs a cookie store as the default CookieHandler, once, so that chained requests keep
   * their session cookies.
   */
  public static synchronized void init() {
    // The instanceof check keeps a CookieManager that is already installed. Repeat calls from each
    // screen and lookup then share one cookie store instead of replacing it.
    if (!(CookieHandler.getDefault() instanceof CookieManager)) {
      CookieHandler.setDefault(new CookieManager());
    }
  }

  /**
   * A Volley queue for the one request that each caller adds: it stops its dispatcher threads
   * once that request is finished, so that no call leaves threads behind.
   */
  public static RequestQueue newRequestQueue(Context context) {
    final RequestQueue queue = Volley.newRequestQueue(context);
    // The first finished request stops the queue, so never add a second request to it. Make a new
    // queue for each call.
    queue.addRequestFinishedListener(request -> queue.stop());
    return queue;
  }
}
