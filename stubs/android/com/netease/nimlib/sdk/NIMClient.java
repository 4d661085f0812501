/* Stand-in for the NetEase IM SDK's NIMClient: start-up (with optional auto-login), the service
 * instances, the current account and status, and the notification settings (kept as state). */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.settings.SettingsService;
import com.netease.nimlib.sdk.settings.SettingsServiceObserver;
import com.netease.nimlib.sdk.stub.ChatRoomServiceImpl;
import com.netease.nimlib.sdk.stub.Im;
import com.netease.nimlib.sdk.stub.ImSession;
import com.netease.nimlib.sdk.stub.LuceneServiceImpl;
import com.netease.nimlib.sdk.stub.MsgServiceImpl;
import com.netease.nimlib.sdk.stub.NosServiceImpl;
import com.netease.nimlib.sdk.stub.SettingsServiceImpl;
import com.netease.nimlib.sdk.stub.UserServiceImpl;
import com.netease.nimlib.sdk.uinfo.UserService;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {

    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    static {
        ImSession auth = ImSession.get();
        services.put(AuthService.class, auth);
        services.put(AuthServiceObserver.class, auth);
        MsgServiceImpl msg = new MsgServiceImpl();
        services.put(MsgService.class, msg);
        services.put(MsgServiceObserve.class, msg);
        ChatRoomServiceImpl chatRoom = new ChatRoomServiceImpl();
        services.put(ChatRoomService.class, chatRoom);
        services.put(ChatRoomServiceObserver.class, chatRoom);
        SettingsServiceImpl settings = new SettingsServiceImpl();
        services.put(SettingsService.class, settings);
        services.put(SettingsServiceObserver.class, settings);
        services.put(UserService.class, new UserServiceImpl());
        services.put(NosService.class, new NosServiceImpl());
        services.put(LuceneService.class, new LuceneServiceImpl());
    }

    private static volatile boolean notificationEnabled;
    private static volatile StatusBarNotificationConfig statusBarNotificationConfig;

    private NIMClient() {
    }

    /**
     * Starts the SDK; with loginInfo (the saved account) it logs in in the background like
     * AuthService.login, retrying while the IM server cannot be reached.
     */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        Im.setContext(context);
        if (options != null) {
            statusBarNotificationConfig = options.statusBarNotificationConfig;
        }
        if (loginInfo != null) {
            ImSession.get().autoLogin(loginInfo);
        }
    }

    /** The one instance of the service interface. */
    public static <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            throw new IllegalArgumentException("no such NIM service in the stand-in: " + clazz.getName());
        }
        return clazz.cast(service);
    }

    /** The account logged in (or logging in, or kicked out and not yet logged out); null otherwise. */
    public static String getCurrentAccount() {
        return ImSession.get().account();
    }

    public static StatusCode getStatus() {
        return ImSession.get().status();
    }

    public static void toggleNotification(boolean on) {
        notificationEnabled = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        statusBarNotificationConfig = config;
    }
}
