/* Stand-in for the NetEase IM SDK's ChatRoomServiceObserver: messages received in the chat rooms
 * this account is in (the IM session's `chatroomMessage` events). */
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.List;

public interface ChatRoomServiceObserver {
    void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register);
}
