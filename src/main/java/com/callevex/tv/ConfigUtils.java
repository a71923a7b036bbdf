package com.callevex.tv;

import android.content.pm.ActivityInfo;

public class ConfigUtils {

    /**
     * Returns null for input shorter than two characters; otherwise drops the first two
     * characters.
     */
    public static String stripPrefix(String str) {
        if (str.length() < 2) {
            return null; // String is too short to strip
        }
        return str.substring(2); // Remove the first two characters
    }

    /**
     * Checks if the given configChanges bitmask includes all the specified config changes.
     *
     * @param configChanges The bitmask representing config changes.
     * @return True if all config changes are present, false otherwise.
     */
    public static boolean hasAllConfigChanges(int configChanges) {
        return (configChanges & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION
                && (configChanges & ActivityInfo.CONFIG_SCREEN_SIZE) == ActivityInfo.CONFIG_SCREEN_SIZE
                && (configChanges & ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE) == ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE
                && (configChanges & ActivityInfo.CONFIG_KEYBOARD) == ActivityInfo.CONFIG_KEYBOARD
                && (configChanges & ActivityInfo.CONFIG_UI_MODE) == ActivityInfo.CONFIG_UI_MODE
                && (configChanges & ActivityInfo.CONFIG_SCREEN_LAYOUT) == ActivityInfo.CONFIG_SCREEN_LAYOUT
                && (configChanges & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) == ActivityInfo.CONFIG_KEYBOARD_HIDDEN;
    }

}
