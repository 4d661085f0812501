/* Stand-in for the NetEase IM SDK's AVChatType: the media of a call or room. */
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    UNKNOWN,
    AUDIO,
    VIDEO
}
