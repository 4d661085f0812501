/* Stand-in for the NetEase IM SDK's AVChatEventType: the kind of a call event (callee answer,
 * peer hang-up). */
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatEventType {
    CALLEE_ACK_AGREE,
    CALLEE_ACK_REJECT,
    CALLEE_ACK_BUSY,
    PEER_HANG_UP
}
