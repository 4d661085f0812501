/*
 * Called once, on the main thread, when the storage SDK gets its first upload token.
 */
package com.torritix.beethoven.storage.sdk;

public interface InitCallback {
    /**
     * 初始化成功回调
     */
    void success();
}
