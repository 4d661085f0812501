/*
 * Single callback handed the IMMessage whenever room info is reported updated.
 */
package com.torritix.beethoven.whiteboard.room.observers;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface RoomInfoChangedObserver {

    void onRoomInfoUpdate(IMMessage message);

}
