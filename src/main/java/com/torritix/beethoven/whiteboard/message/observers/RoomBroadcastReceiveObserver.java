package com.torritix.beethoven.whiteboard.message.observers;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

/**
 * 广播消息接口
 */
public interface RoomBroadcastReceiveObserver {
    /**
     * 收广播消息
     * @param message
     */
    void onBroadcastIncoming(ChatRoomMessage message);

    /**
     * 漏消息的回调
     * @param startTime
     * @param missCount
     */
    void onBroadcastMiss(long startTime, int missCount);
}
