/* Stand-in for the NIM UIKit's user-info provider: the cached profile of an account. */
package com.netease.nim.uikit.api.model.user;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface UserInfoProvider {
    /**
     * The cached profile, or null when the account is not cached.
     */
    UserInfo getUserInfo(String account);
}
