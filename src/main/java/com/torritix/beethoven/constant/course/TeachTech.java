/*
 * Teaching media (video, audio, live, face to face), each with a Chinese display label from
 * getText.
 */
package com.torritix.beethoven.constant.course;

public enum TeachTech {

    // 视频
    VIDEO("视频"),
    // 音频
    AUDIO("音频"),
    // 直播
    LIVE("直播")
    // 面授
    ,FACE_FACE("面授")
    ;

    private String text;

    TeachTech(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
