/* Stand-in for the NetEase IM SDK's MsgService: custom notifications, P2P message history and the
 * custom attachment parser (backed by the stub server's /im/notifications and /im/messages). */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface MsgService {
    InvocationFuture<Void> sendCustomNotification(CustomNotification notification);

    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    /**
     * The history of the P2P session with account, oldest first: the limit messages before the
     * offset newest ones (offset 0 = up to the newest).
     */
    InvocationFuture<List<IMMessage>> queryMessageList(String account, SessionTypeEnum sessionType, long offset, int limit);

    void deleteChattingHistory(IMMessage message);

    void clearMsgDatabase(boolean clearRecent);
}
