package com.callevex.tv;

import android.content.Context;
import android.os.Process;

/**
 * A utility class for detecting if the application has been tampered with.
 */
public class TamperGuard {

    /**
     * Checks the expected activity configuration and terminates the process if it is not found.
     *
     * @param context The context of the application.
     */
    static void exitIfTampered(Context context) {
        // Check if the expected activity has the necessary config changes and theme
        if (!ActivityVerifier.hasTranslucentActivity(context)) {

            // If the app has been tampered with, kill its process and exit
            int pid = Process.myPid();
            // Kills the process when the verifier does not find the expected activity
            // configuration.
            Process.killProcess(pid);
            System.exit(1);

        }
    }
}
