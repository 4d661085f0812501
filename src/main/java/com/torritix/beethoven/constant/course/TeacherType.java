/*
 * Teaching roles, lecturer or assistant, each with a fixed Chinese display label read through
 * getText.
 */
package com.torritix.beethoven.constant.course;

/**
 * 授课角色类型
 */
public enum TeacherType {

    // 授课教师
    LECTURER_TEACHER ("授课教师"),
    // 辅导教师
    ASSISTANT_TEACHER ("辅导教师");

    private final String text;

    TeacherType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
