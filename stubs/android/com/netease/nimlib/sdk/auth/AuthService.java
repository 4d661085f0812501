/* Stand-in for the NetEase IM SDK's AuthService: IM login (POST /im/login on the stub server),
 * logout and the client type of the kick-out. */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    /** Succeeds with info once the IM server accepts account and token; fails with its code. */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();

    /** The client type (1 Android, 4 PC, 16 Web, 32 server) of the login that kicked this one out. */
    int getKickedClientType();
}
