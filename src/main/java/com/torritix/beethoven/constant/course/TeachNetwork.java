/*
 * Online or offline teaching mode, each with a Chinese display label from getText.
 */
package com.torritix.beethoven.constant.course;

/**
 * 教学方式（网络）
 */
public enum TeachNetwork {

    // 线上
    ONLINE("线上"),
    // 线下
    OFFLINE("线下")
    ;

    private String text;

    TeachNetwork(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
