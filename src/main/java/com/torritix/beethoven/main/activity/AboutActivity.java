/*
 * Shows a screen with a toolbar and the app's version name, read through Server.getVersionName.
 */
package com.torritix.beethoven.main.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.torritix.beethoven.R;
import com.torritix.beethoven.constant.url.Server;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

/**
 * 关于：应用名称与版本
 */
public class AboutActivity extends UI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The toolbar title comes from a string resource id.
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.setting_about;
        setToolBar(R.id.toolbar, options);
        ((TextView) findView(R.id.version)).setText(getString(R.string.about_version, Server.getVersionName(this)));
    }
}
