/* Internal part of the NetEase IM SDK stand-in: the AVChatData handed out for calls and joined
 * rooms. */
package com.netease.nimlib.sdk.stub;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

public class AvCallData implements AVChatData {
    private final long chatId;
    private final String account;
    private final AVChatType chatType;
    private final long timeTag;
    private final String extra;

    public AvCallData(long chatId, String account, AVChatType chatType, long timeTag, String extra) {
        this.chatId = chatId;
        this.account = account;
        this.chatType = chatType;
        this.timeTag = timeTag;
        this.extra = extra;
    }

    @Override
    public long getChatId() {
        return chatId;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public AVChatType getChatType() {
        return chatType;
    }

    @Override
    public long getTimeTag() {
        return timeTag;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    /** No ring tones in the stand-in. */
    @Override
    public String getPushSound() {
        return null;
    }
}
