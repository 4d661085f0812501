/*
 * Callbacks for member invite, reject, invite-timeout, sit-down, stand-up and mute events, each
 * keyed by a tinyId.
 */
package com.torritix.beethoven.whiteboard.room.observers;

public interface GroupSessionInteractiveObserver {

    void onInvite(String tinyId);

    void onReject(String tinyId);

    void onInviteTimeout(String tinyId);

    void onSitDown(String tinyId);

    void onStandUp(String tinyId);

    void onMute(String tinyId);

}
