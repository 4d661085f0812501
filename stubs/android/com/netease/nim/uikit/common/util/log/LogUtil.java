/* Stand-in for the NIM UIKit's LogUtil: logs to android.util.Log and appends each line to the
 * day's log file bdf_yyyyMMdd.log in the StorageType.TYPE_LOG folder (the file Settings uploads). */
package com.netease.nim.uikit.common.util.log;

import android.util.Log;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
    private static final String FILE_PREFIX = "bdf_";

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg, null);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg, null);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
        write("E", tag, msg, t);
    }

    /**
     * Nothing goes to the file before the kit has its context.
     */
    private static synchronized void write(String level, String tag, String msg, Throwable t) {
        if (NimUIKit.getContext() == null) {
            return;
        }
        Date now = new Date();
        String path = StorageUtil.getDirectoryByDirType(StorageType.TYPE_LOG) + FILE_PREFIX
                + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log";
        StringBuilder line = new StringBuilder()
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now))
                .append(' ').append(level).append('/').append(tag).append(": ").append(msg).append('\n');
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            line.append(trace);
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(path, true);
            writer.write(line.toString());
        } catch (IOException e) {
            Log.w("LogUtil", "cannot write " + path, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
