/*
 * Holds a sign-in record; only the student's id is kept.
 */
package com.torritix.beethoven.model.course;

import java.io.Serializable;

/**
 * 签到记录
 */
public class CourseSignRecord implements Serializable {

    private long studentId;

    public long getStudentId() {
        return studentId;
    }
}
