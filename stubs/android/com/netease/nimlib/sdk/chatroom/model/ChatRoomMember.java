/* Stand-in for the NetEase IM SDK's ChatRoomMember: a member of a chat room with the extension it
 * entered with. */
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.chatroom.constant.MemberType;

import java.util.Map;

/**
 * muted and inBlackList can only be set here, with no isMuted or isInBlackList getter such as the
 * NetEase SDK's ChatRoomMember offers.
 */
public class ChatRoomMember {
    private final String roomId;
    private final String account;
    private final String nick;
    private final Map<String, Object> extension;
    private MemberType memberType;
    private boolean muted;
    private boolean inBlackList;

    public ChatRoomMember(String roomId, String account, String nick, MemberType memberType,
                          Map<String, Object> extension, boolean muted, boolean inBlackList) {
        this.roomId = roomId;
        this.account = account;
        this.nick = nick;
        this.memberType = memberType;
        this.extension = extension;
        this.muted = muted;
        this.inBlackList = inBlackList;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getAccount() {
        return account;
    }

    public String getNick() {
        return nick;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    public MemberType getMemberType() {
        return memberType;
    }

    public void setMemberType(MemberType memberType) {
        this.memberType = memberType;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setInBlackList(boolean inBlackList) {
        this.inBlackList = inBlackList;
    }
}
