/* Stand-in for the NetEase IM SDK's Observer: receives an SDK event; the stand-in always calls it
 * on the main looper. */
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
