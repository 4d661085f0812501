/* Stand-in for the NetEase IM SDK's UserService: IM user profiles, fetched from the stub server
 * (GET /im/users/<account>) into a local cache. */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public interface UserService {
    /** The cached profile, null when it has not been fetched yet. */
    NimUserInfo getUserInfo(String account);

    /** Fetches the profiles (unknown accounts are left out) and refreshes the cache. */
    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);
}
