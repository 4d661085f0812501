/*
 * Formats a crash into the text that CrashSaver writes: the count, the time, whether the exception
 * was uncaught, the app version, the device, and then the stack trace.
 */
package com.torritix.beethoven.common.util.crash;

import android.content.Context;
import android.os.Build;

import com.torritix.beethoven.constant.url.Server;

/**
 * 崩溃快照：CrashSaver 写入文件的内容，首行为 "count:N"（CrashSaver 读回计数）
 */
class CrashSnapshot {

    static String snapshot(Context context, boolean uncaught, String time, String trace, int count) {
        StringBuilder sb = new StringBuilder();
        sb.append("count:").append(count).append("\n");
        sb.append("time:").append(time).append("\n");
        sb.append("uncaught:").append(uncaught).append("\n");
        sb.append("version:").append(Server.getVersionName(context)).append("\n");
        // Produces a line like "device:<manufacturer> <model>, Android <release>".
        sb.append("device:").append(Build.MANUFACTURER).append(" ").append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE).append("\n");
        // The trace comes last because it can span many lines.
        sb.append(trace).append("\n");
        return sb.toString();
    }
}
