package com.torritix.beethoven.storage.sdk;

/**
 * Checked by the upload library during an upload; true stops it.
 */
public interface UploadCancelSignal {
    /**
     * 判断是否取消上传
     * @return true:取消   否则,不取消
     */
    boolean isCancelled();
}
