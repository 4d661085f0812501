/* Stand-in for the NetEase IM SDK's AVChatChannelInfo: the audio/video room made by createRoom. */
package com.netease.nimlib.sdk.avchat.model;

public class AVChatChannelInfo {
    private final String channelName;
    private final long channelId;

    public AVChatChannelInfo(String channelName, long channelId) {
        this.channelName = channelName;
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public long getChannelId() {
        return channelId;
    }
}
