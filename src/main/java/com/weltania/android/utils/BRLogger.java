/*
 * Writes debug, warning and error lines under the single tag WELTANIA, formatting messages with
 * String.format first; the tests read the logs by that tag.
 */
package com.weltania.android.utils;

import android.util.Log;

/**
 * The module's log, onto android.util.Log.
 */
public class BRLogger {

    private static final String TAG = "WELTANIA";

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void w(Throwable e) {
        Log.w(TAG, e);
    }

    public static void e(Throwable e, String format, Object... args) {
        Log.e(TAG, String.format(format, args), e);
    }
}
