/*
 * Callbacks through which a download task reports start, progress, success and failure.
 */
package com.torritix.beethoven.tasks.listeners;

public interface AsyncDownloadListener {
    // 任务开始执行
    void onStarted();
    // 进度改变
    void onProgressChanged(int newProgress);
    // 下载成功
    void onFinished();
    // 下载失败
    void onFailure();
}
