package com.callevex.tv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Static helpers that open links given in the server's data.
 */
public class SocialLinks {

  /**
   * Opens the contact link that the server's data gives (data.app.contact); nothing happens when
   * it has none.
   */
  static void contactUs(Activity activity) {
    String link = PlayerPrefs.getAppField(activity, "contact");
    if (!TextUtils.isEmpty(link)) {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
  }
}
