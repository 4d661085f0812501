package com.torritix.beethoven.storage.sdk;

/**
 * Called from the upload completion handler; fail receives the library error text.
 */
public interface UploadCallback {
    /**
     * 上传成功
     */
    void success();

    /**
     * 上传失败
     * @param errorMsg 错误信息
     */
    void fail(String errorMsg);
}
