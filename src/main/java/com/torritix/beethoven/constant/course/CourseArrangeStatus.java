/*
 * States of a course arrangement, each carrying a Chinese display label returned by getText.
 */
package com.torritix.beethoven.constant.course;

public enum CourseArrangeStatus {
    
    TEACHING("教学中"),
    FINISHED("已完成"),
    CANCELED("已取消");

    private String text;

    CourseArrangeStatus(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
