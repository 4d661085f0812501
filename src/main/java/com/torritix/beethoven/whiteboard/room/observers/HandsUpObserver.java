package com.torritix.beethoven.whiteboard.room.observers;

/**
 * 举手的消息接口
 */
public interface HandsUpObserver {

    /**
     * Type and account arrive as plain strings, with no values defined here.
     */
    void onHandsUpEcho(String type, String account);

    void onHandsUpSwitch(String newCurrentAcc);
}
