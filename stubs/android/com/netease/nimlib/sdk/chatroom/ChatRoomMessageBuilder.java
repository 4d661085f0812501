/* Stand-in for the NetEase IM SDK's ChatRoomMessageBuilder: builds an outgoing custom chat-room
 * message from this account. */
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.UUID;

public class ChatRoomMessageBuilder {

    public static ChatRoomMessage createChatRoomCustomMessage(String roomId, MsgAttachment attachment) {
        return new ChatRoomMessage(UUID.randomUUID().toString(), roomId, NIMClient.getCurrentAccount(),
                MsgTypeEnum.custom, attachment, null, System.currentTimeMillis());
    }
}
