/*
 * Holds one day of a course schedule: its date fields and that day's list of course times. Fields
 * only have getters and are filled when the object is built from data.
 */
package com.torritix.beethoven.model.course;

import java.io.Serializable;
import java.util.List;

/**
 * 课表中的一天：month 从 1 起，dayOfWeek 为 1..7（周一至周日）
 */
public class CourseScheduleModel implements Serializable {

    private int year;
    private int month;
    private int day;
    private int dayOfWeek;
    private List<CourseTimeItemModel> courseTimes;

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public List<CourseTimeItemModel> getCourseTimes() {
        return courseTimes;
    }
}
