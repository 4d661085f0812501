/*
 * Stores a login flag and the raw user-info JSON string in a private preferences file whose name
 * depends on the app role. It also rebuilds a UserModel from that JSON on demand. Every read and
 * write goes through getSharedPreferences, so DemoCache.getContext() must return a usable Context
 * before any call.
 */
package com.torritix.beethoven.config.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torritix.beethoven.DemoCache;
import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.model.user.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoPreferences {
    private static final String KEY_IS_LOGIN = "isLogin";
    private static final String KEY_USER_INFO = "userInfo";

    public static void saveIsLogin(Boolean isLogin) {
        saveString(KEY_IS_LOGIN, String.valueOf(isLogin));
    }

    public static Boolean isLogin() {
        // A missing key reads as null, so an unsaved flag reads as false. Saving null stores the
        // text "null", which also reads as false.
        return String.valueOf(true).equals(getString(KEY_IS_LOGIN));
    }

    public static void saveUserInfo(String userInfo) {
        saveString(KEY_USER_INFO, userInfo);
    }

    public static String getUserInfo() {
        return getString(KEY_USER_INFO);
    }

    public static UserModel getUserModel() {
        UserModel userModel = null;
        try {
            // Returns null when nothing is stored or when the stored text is not valid JSON; the
            // JSON error is only printed.
            if (!TextUtils.isEmpty(getString(KEY_USER_INFO))){
                userModel = new UserModel(new JSONObject(getString(KEY_USER_INFO)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userModel;
    }

    private static void saveString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk when this returns.
        editor.commit();
    }

    private static String getString(String key) {
        return getSharedPreferences().getString(key, null);
    }

    static SharedPreferences getSharedPreferences() {
        // The file name follows AppType.getType(). For example, it is "BDF-TEACHER" while
        // isStudent is false, so student and teacher modes keep separate saved logins.
        return DemoCache.getContext().getSharedPreferences("BDF-" + AppType.getType(), Context.MODE_PRIVATE);
    }
}
