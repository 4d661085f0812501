/* Stand-in for the NetEase IM SDK's AVChatCommonEvent: a call event (hang-up notification; base
 * of the callee's answer). */
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;

public class AVChatCommonEvent {
    private final AVChatEventType event;

    public AVChatCommonEvent(AVChatEventType event) {
        this.event = event;
    }

    public AVChatEventType getEvent() {
        return event;
    }
}
