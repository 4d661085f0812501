/*
 * Hosts the main tab pager, follows the messaging SDK's online status, and handles quit and scan
 * requests. start clears any activities above an existing instance and reuses it, so later extras
 * arrive through onNewIntent and are parsed again by onParseIntent. The status observer is
 * registered in onCreate and removed in onDestroy; a status that will not log in automatically
 * sends the user back through logout. startScan hands scanning to an external app, and
 * onActivityResult passes the scanned text to QRCodeDecoderManager.
 */
package com.torritix.beethoven.main.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.viewpager.PagerSlidingTabStrip;
import com.torritix.beethoven.login.LoginLogoutHelper;
import com.torritix.beethoven.main.adapter.MainTabPagerAdapter;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.support.qrcode.QRCodeDecoderManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

/**
 * 主界面：底部页签切换各 MainTab 页面
 */
public class MainActivity extends UI {

    /**
     * Boolean extra: when true, the activity logs out as soon as it is created or receives a new
     * intent.
     */
    private static final String EXTRA_APP_QUIT = "quitApp";

    /**
     * Pairs the request made in startScan with the result checked in onActivityResult.
     */
    private static final int REQUEST_SCAN = 10;

    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        // If an instance is already in the task, the activities above it are closed and it gets
        // onNewIntent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Null means the activity opens with no extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.app_name;
        setToolBar(R.id.toolbar, options);

        ViewPager pager = findView(R.id.main_tab_pager);
        PagerSlidingTabStrip tabs = findView(R.id.tabs);
        // The adapter creates or reuses one fragment per MainTab and binds the pager to the tab
        // strip.
        new MainTabPagerAdapter(getSupportFragmentManager(), this, pager).attach(tabs);

        // Passing true registers the observer; the matching false call in onDestroy removes it.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, true);
        onParseIntent();
    }

    @Override
    protected boolean displayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so onParseIntent reads the new extras rather than those from
        // the first launch.
        setIntent(intent);
        onParseIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, false);
    }

    private void onParseIntent() {
        if (getIntent().getBooleanExtra(EXTRA_APP_QUIT, false)) {
            LoginLogoutHelper.logout(this, false);
        }
    }

    /**
     * 被踢下线或无法再自动登录时回到登录界面
     */
    private Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // The isFinishing check stops a second logout once the activity is already closing.
            if (code.wontAutoLogin() && !isFinishing()) {
                LoginLogoutHelper.logout(MainActivity.this, true);
            }
        }
    };

    /**
     * 扫码：交给系统中的扫码应用，结果由 QRCodeDecoderManager 解析
     */
    public void startScan() {
        try {
            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            CommonToast.show(R.string.device_no_ready);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan result that carries data is decoded.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            QRCodeDecoderManager.decode(this, data.getStringExtra("SCAN_RESULT"));
        }
    }
}
