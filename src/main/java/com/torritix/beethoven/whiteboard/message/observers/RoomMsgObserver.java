package com.torritix.beethoven.whiteboard.message.observers;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

/**
 * 收消息接口
 */
public interface RoomMsgObserver {

    /**
     * 收聊天室消息
     * @param message
     */
    boolean onMsgIncoming(ChatRoomMessage message);

}
