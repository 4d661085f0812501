/* Stand-in for the NetEase IM SDK's StatusCode: the online status of the IM session, reported to
 * AuthServiceObserver.observeOnlineStatus observers. */
package com.netease.nimlib.sdk;

public enum StatusCode {
    /** Not logged in (never, after logout, or after the session ended). */
    UNLOGIN,
    /** The IM server cannot be reached; the stand-in keeps trying. */
    NET_BROKEN,
    LOGINING,
    LOGINED,
    /** Another client logged in with the same account. */
    KICKOUT,
    /** The IM server refused the account (HTTP 403). */
    FORBIDDEN,
    /** Wrong token (302). */
    PWD_ERROR;

    /** True for the states after which the SDK does not log in again by itself. */
    public boolean wontAutoLogin() {
        return this == KICKOUT || this == FORBIDDEN || this == PWD_ERROR;
    }
}
