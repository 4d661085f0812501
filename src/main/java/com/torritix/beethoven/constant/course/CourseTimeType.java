package com.torritix.beethoven.constant.course;

/**
 * 课程安排课程类型
 * 1. 普通排课（一对一普通排课及班课），2.临时排课（临时班课）
 */
public enum CourseTimeType {

    // 普通课
    COMMON_COURSE,
    // 临时课
    TEMP_COURSE
}
