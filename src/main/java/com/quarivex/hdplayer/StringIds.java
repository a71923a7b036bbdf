package com.quarivex.hdplayer;

/**
 * String resource ids of this package, taken from the generated resources.
 */
public final class StringIds {
    /**
     * This points to the app module's generated R class, not one in this package.
     */
    public static final int errors_occurred = com.callevex.tv.R.string.errors_occurred;
}
