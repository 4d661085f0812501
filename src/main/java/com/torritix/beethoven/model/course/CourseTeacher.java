/*
 * Holds a course teacher as read-only fields: id, name, messaging account, type and employment
 * flag.
 */
package com.torritix.beethoven.model.course;

import java.io.Serializable;

/**
 * 课程的老师，teacherType 为 TeacherType 的名称
 */
public class CourseTeacher implements Serializable {

    private long teacherId;
    private String teacherName;
    private String imAccount;
    /**
     * Stored as text; callers compare it with TeacherType names.
     */
    private String teacherType;
    /**
     * 是否在职（不在职时头像显示为灰色）
     */
    private boolean enable;

    public String getImAccount() {
        return imAccount;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherType() {
        return teacherType;
    }

    public boolean isEnable() {
        return enable;
    }
}
