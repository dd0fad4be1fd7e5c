package com.weltania.android.core;

import android.content.Context;

/**
 * Holds the game's application context, set when a channel starts.
 */
public class WeltaNiaCore {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        WeltaNiaCore.context = context.getApplicationContext();
    }
}
