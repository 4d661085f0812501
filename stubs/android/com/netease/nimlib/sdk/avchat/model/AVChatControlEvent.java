/* Stand-in for the NetEase IM SDK's AVChatControlEvent: a member's media switch (1/2 microphone
 * on/off, 3/4 camera on/off), from the IM session's `avControl` events. */
package com.netease.nimlib.sdk.avchat.model;

public class AVChatControlEvent {
    private final String account;
    private final byte controlCommand;

    public AVChatControlEvent(String account, byte controlCommand) {
        this.account = account;
        this.controlCommand = controlCommand;
    }

    public String getAccount() {
        return account;
    }

    public byte getControlCommand() {
        return controlCommand;
    }
}
