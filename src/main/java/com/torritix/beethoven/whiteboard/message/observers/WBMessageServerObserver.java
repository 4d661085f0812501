package com.torritix.beethoven.whiteboard.message.observers;

/**
 * 服务器监听接口
 */
public interface WBMessageServerObserver {
    /**
     * 重连开始
     */
    void onReconnectStart();

    /**
     * 重连成功
     */
    void onReconnectSuccess();


    /**
     * 重连失败
     */
    void onReconnectFail();

}
