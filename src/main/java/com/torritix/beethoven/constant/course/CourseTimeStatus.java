/*
 * States of a scheduled course time, from not started through teaching to finished, expired or
 * canceled, each with a Chinese display label from getText.
 */
package com.torritix.beethoven.constant.course;

/**
 * 课节时间点状态
 */
public enum CourseTimeStatus {

    // 未开始
    READY("未开始"),
    // 教学中
    TEACHING("教学中"),
    // 已完成
    FINISHED("已完成"),
    // 已过期
    EXPIRED("已过期"),
    // 已取消
    CANCELED("已取消")

    ;

    private String text;

    CourseTimeStatus(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

}
