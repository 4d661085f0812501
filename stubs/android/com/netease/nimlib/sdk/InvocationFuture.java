/* Stand-in for the NetEase IM SDK's InvocationFuture: the pending result of a service call; the
 * callback runs on the main looper, also when it is set after the call has finished. */
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
