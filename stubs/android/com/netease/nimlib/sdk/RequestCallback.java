/* Stand-in for the NetEase IM SDK's RequestCallback: the outcome of an asynchronous SDK call,
 * delivered on the main looper. */
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    /** The IM server refused the call; code is its error code (e.g. 302 wrong token, 404 unknown). */
    void onFailed(int code);

    /** The call could not be made (network, bad answer). */
    void onException(Throwable exception);
}
