/* Stand-in for the NetEase IM SDK's AVChatData: the description of a call or joined room; the app's
 * WBSessionInfo implements it and travels as an Intent extra, hence Serializable. */
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import java.io.Serializable;

public interface AVChatData extends Serializable {
    long getChatId();

    /** The other party of a call. */
    String getAccount();

    AVChatType getChatType();

    long getTimeTag();

    /** The extendMessage of the call's AVChatNotifyOption. */
    String getExtra();

    String getPushSound();
}
