package com.torritix.beethoven.storage.sdk;

/**
 * Progress is reported only when the upload callback implements this interface.
 */
public interface UploadProgressCallback extends UploadCallback {
    /**
     * 上传进度
     * @param percent 上传百分比
     */
    void progress(double percent);
}
