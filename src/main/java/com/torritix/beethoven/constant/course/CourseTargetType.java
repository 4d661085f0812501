/*
 * Teaching target kinds (one-to-one, class, temporary class), each with a Chinese display label
 * read through getText.
 */
package com.torritix.beethoven.constant.course;

/**
 * 课节教学对象类型
 */
public enum CourseTargetType {

    // 一对一
    STUDENT("一对一"),
    // 班课
    STUDENT_CLASS("班课"),
    // 临时班课
    GROUP("临时班课")
    ;

    private String text;

    CourseTargetType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
