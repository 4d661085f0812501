/*
 * Holds a student on a course session, keyed by id, with a name, messaging account and a sign-in
 * flag.
 */
package com.torritix.beethoven.model.course;

import java.io.Serializable;

/**
 * 课节的学生及其签到状态
 */
public class CourseStudent implements Serializable {

    private long studentId;
    private String name;
    private String imAccount;
    private boolean sign;

    public long getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public String getImAccount() {
        return imAccount;
    }

    public boolean isSign() {
        return sign;
    }

    /**
     * The only setter, so the sign-in state can be marked on the held object.
     */
    public void setSign(boolean sign) {
        this.sign = sign;
    }
}
