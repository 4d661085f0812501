/* Stand-in for the NetEase IM SDK's RecentContact: a conversation's latest-message summary, as
 * the message filter reads it. */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

public interface RecentContact {
    MsgTypeEnum getMsgType();

    MsgAttachment getAttachment();
}
