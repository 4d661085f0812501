/* Stand-in for the NetEase IM SDK's MsgTypeEnum: the kind of a message ("msgType" of the IM
 * server's message objects). */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text,
    custom,
    notification
}
