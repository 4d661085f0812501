package com.torritix.beethoven.constant.common;

/**
 * Three user roles; match the INSITIUTION spelling exactly when comparing names.
 */
public enum UserType {
    STUDENT, // 学生
    TEACHER, // 教师
    INSITIUTION // 机构
}
