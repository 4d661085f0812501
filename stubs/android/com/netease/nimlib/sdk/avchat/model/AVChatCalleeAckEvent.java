/* Stand-in for the NetEase IM SDK's AVChatCalleeAckEvent: the callee's answer to a call
 * (observeCalleeAckNotification). */
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;

public class AVChatCalleeAckEvent extends AVChatCommonEvent {
    public AVChatCalleeAckEvent(AVChatEventType event) {
        super(event);
    }
}
