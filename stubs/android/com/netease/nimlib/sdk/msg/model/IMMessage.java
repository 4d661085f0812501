/* Stand-in for the NetEase IM SDK's IMMessage: a P2P or chat-room message as the app and the
 * UIKit message list read it. */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface IMMessage {
    String getUuid();

    /** The other party of a P2P message (from this account's view), or the chat room id. */
    String getSessionId();

    SessionTypeEnum getSessionType();

    String getFromAccount();

    MsgTypeEnum getMsgType();

    String getContent();

    /** The parsed attachment (custom messages: by the registered parser), or null. */
    MsgAttachment getAttachment();

    long getTime();

    MsgDirectionEnum getDirect();
}
