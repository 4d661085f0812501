/* Stand-in for the NIM UIKit's DataCacheManager: after login, loads the logged-in user's profile
 * into NimUserInfoCache in the background. */
package com.netease.nim.uikit.impl.cache;

import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;

public class DataCacheManager {

    public static void buildDataCacheAsync() {
        String account = NimUIKit.getAccount();
        if (!TextUtils.isEmpty(account)) {
            NimUserInfoCache.getInstance().getUserInfoFromRemote(account, null);
        }
    }
}
