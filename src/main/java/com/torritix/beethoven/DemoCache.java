package com.torritix.beethoven;

import android.content.Context;

import com.torritix.beethoven.model.user.UserModel;
import com.torritix.beethoven.net.HttpRequestUtil;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * Process-wide state of the app: its context, the logged-in user (whose keys sign the requests)
 * and the notification config the IM SDK was started with.
 */
public class DemoCache {

    private static Context context;

    private static UserModel userInfo;

    private static StatusBarNotificationConfig notificationConfig;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        DemoCache.context = context.getApplicationContext();
    }

    /**
     * 登出时清除用户，请求不再签名
     */
    public static void clear() {
        userInfo = null;
        HttpRequestUtil.setUserInfo(null);
    }

    public static void setUserInfo(UserModel userInfo) {
        DemoCache.userInfo = userInfo;
        HttpRequestUtil.setUserInfo(userInfo);
    }

    public static UserModel getUserInfo() {
        return userInfo;
    }

    public static StatusBarNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public static void setNotificationConfig(StatusBarNotificationConfig notificationConfig) {
        DemoCache.notificationConfig = notificationConfig;
    }
}
