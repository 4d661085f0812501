/* Stand-in for the NetEase IM SDK's ChatRoomMessage: a chat-room message (an IMMessage whose
 * session id is the room id) with its remote extension map. */
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.stub.ImMessage;

import java.util.Map;

public class ChatRoomMessage extends ImMessage {
    private Map<String, Object> remoteExtension;

    public ChatRoomMessage(String uuid, String roomId, String fromAccount, MsgTypeEnum msgType,
                           MsgAttachment attachment, Map<String, Object> remoteExtension, long time) {
        this.uuid = uuid;
        this.sessionId = roomId;
        this.sessionType = SessionTypeEnum.ChatRoom;
        this.fromAccount = fromAccount;
        this.msgType = msgType;
        this.attachment = attachment;
        this.remoteExtension = remoteExtension;
        this.time = time;
    }

    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }
}
