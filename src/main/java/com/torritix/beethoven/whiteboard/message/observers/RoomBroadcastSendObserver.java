package com.torritix.beethoven.whiteboard.message.observers;

/**
 * Reports the outcome of a broadcast send as an integer result code.
 */
public interface RoomBroadcastSendObserver {

    /**
     * 发送消息回报
     * @param index 广播序号
     */
    void onBroadcastSent(int index);

}
