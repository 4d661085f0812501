/* Stand-in for the NetEase IM SDK's NotificationType: the kind of a chat-room notification
 * message ("type" of its attachment on the IM server). */
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    ChatRoomInfoUpdated,
    ChatRoomMemberIn,
    ChatRoomMemberExit,
    ChatRoomManagerAdd,
    ChatRoomManagerRemove,
    ChatRoomMemberBlackAdd,
    ChatRoomMemberBlackRemove,
    ChatRoomMemberMuteAdd,
    ChatRoomMemberMuteRemove,
    ChatRoomCommonAdd,
    ChatRoomCommonRemove
}
