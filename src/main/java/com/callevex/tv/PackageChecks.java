package com.callevex.tv;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

public class PackageChecks {

  public static boolean isPackageInstalled(Activity activity, String packagename) {
    try {
      ApplicationInfo info = activity.getPackageManager().getApplicationInfo(packagename, 0);
      return info != null;
    } catch (Exception e) {
      return false;
    }
  }
}
