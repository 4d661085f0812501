/* Stand-in for the NetEase IM SDK's AbortableFuture: an InvocationFuture that can be abandoned;
 * after abort() its callback is not called. */
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    /** @return true when the call was still pending. */
    boolean abort();
}
