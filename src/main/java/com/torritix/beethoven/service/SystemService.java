/*
 * Starts and cancels the version-check GET request.
 */
package com.torritix.beethoven.service;

import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.net.HttpRequestUtil;

public class SystemService {

    private static final String TAG = SystemService.class.getSimpleName();

    public static void checkVersion(HttpRequestCallback callback) {
        HttpRequestUtil.getInstance().doGet(com.torritix.beethoven.constant.url.System.Check.getUrl(), callback, TAG + ".checkVersion()");
    }

    public static void cancelCheckVersion() {
        // Cancels by tag, so this string must match the one built in checkVersion exactly.
        HttpRequestUtil.getInstance().cancel(TAG + ".checkVersion()");
    }

}
