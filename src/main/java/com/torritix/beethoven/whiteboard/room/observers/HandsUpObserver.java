package com.torritix.beethoven.whiteboard.room.observers;

/**
 * 举手的消息接口
 */
public interface HandsUpObserver {

    /**
     * Account and data arrive as plain strings, with no values defined here.
     */
    void onHandsUpEcho(String account, String data);

    void onHandsUpSwitch(String data);
}
