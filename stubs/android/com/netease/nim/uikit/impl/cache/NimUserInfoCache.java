/* Stand-in for the (modified) NIM UIKit NimUserInfoCache: profiles fetched through the SDK's
 * UserService, kept as BDFUserInfo (NimUserInfo plus the parsed extension), with
 * UserInfoObservable notified on every fetch. */
package com.netease.nim.uikit.impl.cache;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.core.model.BDFUserInfo;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NimUserInfoCache {
    private static final NimUserInfoCache instance = new NimUserInfoCache();

    private final Map<String, NimUserInfo> account2UserMap = new ConcurrentHashMap<>();

    public static NimUserInfoCache getInstance() {
        return instance;
    }

    /**
     * The cached profile (a BDFUserInfo), or null when the account has not been fetched.
     */
    public NimUserInfo getUserInfo(String account) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        return account2UserMap.get(account);
    }

    /**
     * Fetches the profile, caches it as BDFUserInfo, tells the UserInfoObservers and calls back
     * (on the main thread) with it; onSuccess(null) when the server knows no such account. The
     * callback may be null.
     */
    public void getUserInfoFromRemote(final String account, final RequestCallback<NimUserInfo> callback) {
        List<String> accounts = new ArrayList<>();
        accounts.add(account);
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallback<List<NimUserInfo>>() {
            @Override
            public void onSuccess(List<NimUserInfo> users) {
                NimUserInfo user = null;
                if (users != null) {
                    for (NimUserInfo u : users) {
                        if (u != null && account.equals(u.getAccount())) {
                            user = u instanceof BDFUserInfo ? u : new BDFUserInfo(u);
                            break;
                        }
                    }
                }
                final NimUserInfo result = user;
                if (result != null) {
                    account2UserMap.put(account, result);
                    List<String> changed = new ArrayList<>();
                    changed.add(account);
                    NimUIKit.getUserInfoObservable().notifyUserInfoChanged(changed);
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(code);
                        }
                    }
                });
            }

            @Override
            public void onException(final Throwable exception) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onException(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * Forgets every cached profile (logout).
     */
    public void clear() {
        account2UserMap.clear();
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
