/* Stand-in for the NetEase IM SDK's MemberQueryType: which online members fetchRoomMembers lists
 * (ONLINE_NORMAL: admins, normal and limited members; GUEST: guests). */
package com.netease.nimlib.sdk.chatroom.constant;

public enum MemberQueryType {
    ONLINE_NORMAL,
    GUEST
}
