package com.torritix.beethoven;

import android.app.Application;

/**
 * The app's base set-up; each build's application class calls {@link #init()} after its own
 * start.
 */
public class BDFApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DemoCache.setContext(this);
    }

    protected void init() {
    }
}
