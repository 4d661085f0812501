/* Stand-in for the NetEase IM SDK's chat-room MemberType ("memberType" of the IM server's members). */
package com.netease.nimlib.sdk.chatroom.constant;

public enum MemberType {
    ADMIN,
    NORMAL,
    LIMITED,
    GUEST
}
