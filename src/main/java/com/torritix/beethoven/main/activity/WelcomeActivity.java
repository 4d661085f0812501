/*
 * Routes the launch: it opens the main screen when a login flag and a saved user model both exist,
 * otherwise the login screen, and then finishes itself.
 */
package com.torritix.beethoven.main.activity;

import android.os.Bundle;

import com.torritix.beethoven.config.preference.UserInfoPreferences;
import com.torritix.beethoven.login.LoginActivity;
import com.netease.nim.uikit.common.activity.UI;

/**
 * 启动页：已登录时进入主界面，否则进入登录界面
 */
public class WelcomeActivity extends UI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A login flag without a saved user model still goes to login.
        if (UserInfoPreferences.isLogin() && UserInfoPreferences.getUserModel() != null) {
            MainActivity.start(this);
        } else {
            LoginActivity.start(this);
        }
        finish();
    }
}
