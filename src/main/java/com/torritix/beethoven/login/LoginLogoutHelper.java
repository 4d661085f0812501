/*
 * Moves the app between the signed-in and signed-out states. logout clears the login flag, blanks
 * the stored IM password and tears down the UI kit, caches, drag-drop manager, red-packet client
 * and NIM session, then opens LoginActivity. login marks the user as logged in, builds a UserModel
 * from the server JSON, caches and persists it, and applies the notification settings. It then
 * starts the data-cache build and opens MainActivity; both methods finish the calling activity.
 */
package com.torritix.beethoven.login;

import android.app.Activity;

import com.torritix.beethoven.DemoCache;
import com.torritix.beethoven.config.preference.SettingPreferences;
import com.torritix.beethoven.config.preference.UserInfoPreferences;
import com.torritix.beethoven.main.activity.MainActivity;
import com.torritix.beethoven.model.user.UserModel;
import com.torritix.beethoven.redpacket.NIMRedPacketClient;
import com.google.gson.Gson;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.drop.DropManager;
import com.netease.nim.uikit.impl.cache.DataCacheManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import org.json.JSONObject;

/**
 * 登录/登出帮助类
 */
public class LoginLogoutHelper {

    /**
     * isKickOut is passed unchanged to LoginActivity.start; the steps above it run regardless of
     * its value.
     */
    public static void logout(Activity activity, boolean isKickOut) {
        // 清理缓存&注销监听&清除状态
        UserInfoPreferences.saveIsLogin(false);
        // The stored user is read back, its IM password set to the empty string and re-saved, so
        // other profile fields survive logout.
        UserModel um = UserInfoPreferences.getUserModel();
        um.setImPassword("");
        UserInfoPreferences.saveUserInfo(new Gson().toJson(um));

        NimUIKit.logout();
        DemoCache.clear();
        DropManager.getInstance().destroy();
        NIMRedPacketClient.clear();
        NIMClient.getService(AuthService.class).logout();
        LoginActivity.start(activity, isKickOut);
        activity.finish();
    }

    public static void login(UI activity, JSONObject loginInfo) {
        UserInfoPreferences.saveIsLogin(true);

        UserModel um = new UserModel(loginInfo);
        DemoCache.setUserInfo(um);
        UserInfoPreferences.saveUserInfo(new Gson().toJson(um));

        NIMClient.toggleNotification(SettingPreferences.getNotificationToggle());

        // 初始化消息提醒
        if(SettingPreferences.getStatusConfig()==null) SettingPreferences.setStatusConfig(DemoCache.getNotificationConfig());
        // When no status-bar config has been saved, the one from DemoCache is stored first, so NIM
        // always receives the persisted config.
        NIMClient.updateStatusBarNotificationConfig(SettingPreferences.getStatusConfig());

        // 构建缓存
        DataCacheManager.buildDataCacheAsync();

        MainActivity.start(activity);
        activity.finish();
    }
}
