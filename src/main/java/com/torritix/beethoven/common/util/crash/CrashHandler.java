/*
 * Installs itself as the process-wide default handler for uncaught exceptions. It writes a crash
 * log through CrashSaver and then passes the exception on to the handler that was installed before
 * it.
 */
package com.torritix.beethoven.common.util.crash;

import android.content.Context;

/**
 * 未捕获异常处理：先记录崩溃日志，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Only one instance exists, so init can compare the current default handler against this.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps only the application context, so no Activity is held for the whole process.
        this.context = context.getApplicationContext();
        // A repeat init skips this step, so this handler never stores itself as the previous
        // handler and never calls itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The log is saved before the previous handler runs. If no previous handler exists, saving
        // is all that happens.
        CrashSaver.save(context, ex, true);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
