/* Stand-in for the NetEase IM SDK's AVChatNotifyOption: options of an outgoing call. */
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNotifyOption {
    /** Carried to the callee as the call's extra (AVChatData.getExtra). */
    public String extendMessage;
}
