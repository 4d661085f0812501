package com.torritix.beethoven.whiteboard.message.observers;

/**
 * Receives custom point-to-point notifications as a sender, a numeric type and content text.
 */
public interface P2PNotificationObserver {

    /**
     * 收到点对点自定义通知
     * @param from 发送者
     * @param type 类型
     * @param content 内容
     */
    void onNotificationIncoming(String from, int type, String content);

}
