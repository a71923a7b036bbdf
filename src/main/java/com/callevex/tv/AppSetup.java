package com.callevex.tv;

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
    if (!(CookieHandler.getDefault() instanceof CookieManager)) {
      CookieHandler.setDefault(new CookieManager());
    }
  }
}
