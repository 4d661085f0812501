/*
 * Callback contract for accounts joining or leaving, with a leave type.
 */
package com.torritix.beethoven.whiteboard.media.observers;

public interface AVChatMemberObserver {
    void onLeave(String account, int type);

    void onJoined(String account);

}
