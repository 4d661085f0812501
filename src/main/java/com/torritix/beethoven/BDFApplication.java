/*
 * Sets up the process in two stages: onCreate stores the application context in DemoCache and
 * installs the crash handler, and init, run later by a subclass, prepares HTTP, restores the saved
 * user, starts the NIM SDK and registers the app's extensions with it.
 */
package com.torritix.beethoven;

import android.app.Application;

import com.torritix.beethoven.common.util.crash.CrashHandler;
import com.torritix.beethoven.config.preference.SettingPreferences;
import com.torritix.beethoven.config.preference.UserInfoPreferences;
import com.torritix.beethoven.institution.util.InstitutionQRCodeDecoder;
import com.torritix.beethoven.model.user.UserModel;
import com.torritix.beethoven.net.HttpRequestUtil;
import com.torritix.beethoven.session.extension.BDFWBMessageFilter;
import com.torritix.beethoven.session.extension.CustomAttachParser;
import com.torritix.beethoven.session.extension.InsInviteAttachment;
import com.torritix.beethoven.session.viewholder.MsgViewHolderInsInvite;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;

/**
 * The app's base set-up; each build's application class calls {@link #init()} after its own
 * start.
 */
public class BDFApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DemoCache.setContext(this);
        CrashHandler.getInstance().init(this);
    }

    protected void init() {
        // Initialised before the user is restored, because DemoCache.setUserInfo hands the user
        // straight to HttpRequestUtil.
        HttpRequestUtil.init(this);
        // 恢复已登录的用户：请求签名与自动登录云信都要用到
        UserModel user = UserInfoPreferences.isLogin() ? UserInfoPreferences.getUserModel() : null;
        if (user != null) {
            DemoCache.setUserInfo(user);
        }

        // A null LoginInfo starts the SDK without auto-login; the UI kit and the message service
        // are used only after this init.
        NIMClient.init(this, loginInfo(user), options());
        NimUIKit.init(this);
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        // 白板信令消息不在消息列表中显示
        BDFWBMessageFilter.init();
        InstitutionQRCodeDecoder.getInstance().register();
        NimUIKit.registerMsgItemViewHolder(InsInviteAttachment.class, MsgViewHolderInsInvite.class);
    }

    private LoginInfo loginInfo(UserModel user) {
        // Auto-login needs a stored account and a non-empty password; if either is missing the
        // user is still restored for request signing but is not logged into the IM service.
        if (user != null && user.getImAccount() != null && user.getImPassword() != null && !user.getImPassword().isEmpty()) {
            return new LoginInfo(user.getImAccount(), user.getImPassword());
        }
        return null;
    }

    private SDKOptions options() {
        StatusBarNotificationConfig config = SettingPreferences.getStatusConfig();
        // With no saved notification settings a default config is used.
        if (config == null) {
            config = new StatusBarNotificationConfig();
        }
        // The same config object given to the SDK is kept in DemoCache.
        DemoCache.setNotificationConfig(config);
        SDKOptions options = new SDKOptions();
        options.statusBarNotificationConfig = config;
        return options;
    }
}
