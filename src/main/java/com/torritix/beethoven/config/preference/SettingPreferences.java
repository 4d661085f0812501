/*
 * Reads and writes notification settings in one private SharedPreferences file. Flags are stored
 * as booleans, and the status bar config is stored as Gson JSON. Every write goes through commit.
 */
package com.torritix.beethoven.config.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torritix.beethoven.DemoCache;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 消息提醒等设置
 */
public class SettingPreferences {
    /**
     * Key names that are already stored. Renaming one makes earlier saved values unreachable.
     */
    private static final String KEY_NOTIFICATION_TOGGLE = "notificationToggle";
    private static final String KEY_STATUS_CONFIG = "statusConfig";
    private static final String KEY_MSG_IGNORE = "msgIgnore";
    private static final String KEY_RING_TOGGLE = "ringToggle";
    private static final String KEY_LED_TOGGLE = "ledToggle";
    private static final String KEY_NOTICE_CONTENT_TOGGLE = "noticeContentToggle";
    private static final String KEY_DOWN_TIME_TOGGLE = "downTimeToggle";

    public static boolean getNotificationToggle() {
        // Notifications count as on until something is saved.
        return getSharedPreferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    public static void setNotificationToggle(boolean on) {
        saveBoolean(KEY_NOTIFICATION_TOGGLE, on);
    }

    /**
     * Null until a config is saved.
     */
    public static StatusBarNotificationConfig getStatusConfig() {
        String json = getSharedPreferences().getString(KEY_STATUS_CONFIG, null);
        // A missing or empty value gives null instead of a parse attempt.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, StatusBarNotificationConfig.class);
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored
        // here.
        getSharedPreferences().edit().putString(KEY_STATUS_CONFIG, new Gson().toJson(config)).commit();
    }

    public static void setMsgIgnore(boolean on) {
        saveBoolean(KEY_MSG_IGNORE, on);
    }

    public static void setRingToggle(boolean on) {
        saveBoolean(KEY_RING_TOGGLE, on);
    }

    public static void setLedToggle(boolean on) {
        saveBoolean(KEY_LED_TOGGLE, on);
    }

    public static void setNoticeContentToggle(boolean on) {
        saveBoolean(KEY_NOTICE_CONTENT_TOGGLE, on);
    }

    public static void setDownTimeToggle(boolean on) {
        saveBoolean(KEY_DOWN_TIME_TOGGLE, on);
    }

    /**
     * Shared by the setters, so every flag is written the same way.
     */
    private static void saveBoolean(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).commit();
    }

    static SharedPreferences getSharedPreferences() {
        // Package-private, so other classes in this package read the same file. It depends on
        // DemoCache.getContext() returning a context.
        return DemoCache.getContext().getSharedPreferences("BDF-Settings", Context.MODE_PRIVATE);
    }
}
