/*
 * Holds the state of one whiteboard session and implements AVChatData, so it can stand in for the
 * SDK's call data. The constructors build it either from an incoming SDK call, with role Called by
 * default, or from an account and an audio flag. startType then drives the caller, callee and
 * group-lesson checks. The course id is carried inside extra as "wb" followed by the number, and
 * getCourseId recovers it lazily.
 */
package com.torritix.beethoven.whiteboard.shell.model;

import android.text.TextUtils;

import com.torritix.beethoven.whiteboard.shell.constant.WBStartType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

public class WBSessionInfo implements AVChatData {

    private String target;

    private long chatId;

    /**
     * Defaults to audio, and needVideo is true only for VIDEO.
     */
    private AVChatType chatType = AVChatType.AUDIO;

    private long timeTag;

    private String extra;

    private String pushSound;

    /**
     * Call marks the caller, Called the callee and Enter a group lesson; the default is Call.
     */
    private WBStartType startType = WBStartType.Call;

    /**
     * Zero means the id is not yet known, which makes getCourseId parse extra.
     */
    private long courseId;

    private String roomId;

    private boolean started = true;

    private String neighbor;

    private long startTime;

    public WBSessionInfo() {}

    /**
     * Copies only the six AVChatData values, so the course, room, neighbor and time fields keep
     * their defaults.
     */
    public WBSessionInfo(AVChatData data, WBStartType startType) {
        chatId = data.getChatId();
        target = data.getAccount();
        chatType = data.getChatType();
        timeTag = data.getTimeTag();
        extra = data.getExtra();
        pushSound = data.getPushSound();
        this.startType = startType;
    }

    public WBSessionInfo(String account, boolean isAudio, WBStartType startType) {
        target = account;
        chatType = isAudio ? AVChatType.AUDIO : AVChatType.VIDEO;
        this.startType = startType;
    }

    public WBSessionInfo(AVChatData data) {
        this(data, WBStartType.Called);
    }

    @Override
    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    @Override
    public String getAccount() {
        return target;
    }

    public String getTarget() {
        return target;
    }

    public void setAccount(String target) {
        this.target = target;
    }

    @Override
    public AVChatType getChatType() {
        return chatType;
    }

    public void setChatType(AVChatType chatType) {
        this.chatType = chatType;
    }

    @Override
    public long getTimeTag() {
        return timeTag;
    }

    public void setTimeTag(long timeTag) {
        this.timeTag = timeTag;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String getPushSound() {
        return pushSound;
    }

    public void setPushSound(String pushSound) {
        this.pushSound = pushSound;
    }

    public WBStartType getStartType() {
        return startType;
    }

    public void setStartType(WBStartType startType) {
        this.startType = startType;
    }

    public String getCourseId() {
        if (0L == courseId) {
            // replace strips every "wb", not only a prefix. Extra "wb42" gives "42" and a course
            // id of 42, extra "wb" gives an empty string and -1, and any other non-numeric
            // remainder makes parseLong throw NumberFormatException.
            String id = extra.replace("wb", "");
            // A result of -1 is cached, so extra is parsed again only while courseId is still
            // zero.
            courseId = TextUtils.isEmpty(id) ? -1L : Long.parseLong(id);
        }

        return String.valueOf(courseId);
    }

    public void setCourseId(long id) {
        // Keeps extra in step with the id: setCourseId(42) writes "wb42", and a later parse yields
        // the same number.
        courseId = id;
        setExtra("wb" + courseId);
    }

    public boolean needVideo() {
        return AVChatType.VIDEO == chatType;
    }

    public boolean isCalled() {
        return WBStartType.Called == startType;
    }

    public boolean isCaller() {
        return WBStartType.Call == startType;
    }

    public boolean isGroupLesson() {
        return WBStartType.Enter == startType;
    }

    public void setRoomId(String id) {
        roomId = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean is) {
        started = is;
    }

    public String getNeighbor() {
        return neighbor;
    }

    public void setNeighbor(String account) {
        neighbor = account;
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public long getStartTime() {
        return startTime;
    }
}
