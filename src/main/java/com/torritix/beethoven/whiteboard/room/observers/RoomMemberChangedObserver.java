/*
 * Callbacks fired with the ChatRoomMember who entered or left the chat room.
 */
package com.torritix.beethoven.whiteboard.room.observers;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

public interface RoomMemberChangedObserver {

    void onRoomMemberIn(ChatRoomMember member);

    void onRoomMemberExit(ChatRoomMember member);

}
