/*
 * Holds a long toast helper and a check on the app's own manifest. hasTranslucentActivity asks
 * PackageManager for the package's activities and looks for one whose class name contains a name
 * decoded from the constant in Favorites. That activity must also declare every config change that
 * ConfigUtils.hasAllConfigChanges requires and use the platform translucent theme. Any mismatch,
 * or any exception along the way, gives false.
 */
package com.callevex.tv;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.widget.Toast;

public class ActivityVerifier {
    static void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Verifies if the specified activity is present in the APK and is properly configured with translucent theme
     */
    static boolean hasTranslucentActivity(Context context) {
        boolean result = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = packageInfo.activities;
            if (activities != null) {
                for (ActivityInfo info : activities) {
                    // The constant loses its first two characters in ConfigUtils.stripPrefix and
                    // the rest is Base64-decoded as UTF-8. Matching is by substring, so a fully
                    // qualified class name still matches.
                    if (info.name.contains(new String(Base64.decode(ConfigUtils.stripPrefix(Favorites.encodedActivityName), Base64.DEFAULT), "UTF-8"))
                            && ConfigUtils.hasAllConfigChanges(info.configChanges)) {
                        // Check for the theme of the activity
                        if (info.getThemeResource() == android.R.style.Theme_Translucent) {
                            result = true;
                        }
                        // The search stops at the first activity whose name and config changes
                        // match. If that activity's theme is wrong, the result is false even when
                        // a later activity would pass.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A failed package lookup, or any other exception in the block, leaves result at
            // false.
            e.printStackTrace();
        }
        return result;
    }
}
