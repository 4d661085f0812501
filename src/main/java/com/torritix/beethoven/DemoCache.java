package com.torritix.beethoven;

import android.content.Context;

/**
 * Process-wide state of the app: its context, set once at start.
 */
public class DemoCache {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        DemoCache.context = context.getApplicationContext();
    }
}
