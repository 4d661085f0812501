/* Stand-in for the NIM UIKit's NimUIKit entry point: keeps the app context, the current account,
 * the user-info provider/observable and the message row registry the app uses. */
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.api.model.user.UserInfoObservable;
import com.netease.nim.uikit.api.model.user.UserInfoProvider;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class NimUIKit {
    private static final String PREFS = "nim_uikit";
    private static final String KEY_EARPHONE_MODE = "earphone_mode";

    private static Context context;

    private static final UserInfoObservable userInfoObservable = new UserInfoObservable();

    private static final UserInfoProvider userInfoProvider = new UserInfoProvider() {
        @Override
        public UserInfo getUserInfo(String account) {
            return NimUserInfoCache.getInstance().getUserInfo(account);
        }
    };

    /**
     * Called once from the application's start.
     */
    public static void init(Context context) {
        NimUIKit.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The account logged in to the IM SDK (null before login).
     */
    public static String getAccount() {
        return NIMClient.getCurrentAccount();
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static UserInfoObservable getUserInfoObservable() {
        return userInfoObservable;
    }

    /**
     * Drops what the kit cached for the logged-out user.
     */
    public static void logout() {
        NimUserInfoCache.getInstance().clear();
    }

    /**
     * Kept as a preference: whether audio plays through the earpiece.
     */
    public static void setEarPhoneModeEnable(boolean enable) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_EARPHONE_MODE, enable).apply();
    }

    /**
     * Message rows whose attachment is of the given class are shown with the given holder.
     */
    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        MsgViewHolderFactory.register(attach, viewHolder);
    }
}
