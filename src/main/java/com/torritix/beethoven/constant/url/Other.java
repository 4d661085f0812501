/*
 * Builds platform endpoints that are not scoped to the current user or role. Each path is appended
 * directly to Server.PLATFORM_URL, and numbered placeholders like {1} and {2} are left for callers
 * to substitute.
 */
package com.torritix.beethoven.constant.url;

/**
 * 其他接口
 */
public enum Other {

    /**
     * 查询机构信息
     */
    GetInstitution("commercial/institutions/{1}"),
    /**
     * 查询课节大纲
     */
    CourseOutlines("course/arranges/{1}/outlines?type=sign"),
    /**
     * 查询学生课节大纲
     */
    StudentCourseOutlines("students/{1}/course/arranges/{2}/outlines?type=sign"),
    /**
     * 查询课节时间点的学生
     */
    CourseTimeStudents("course/times/{1}/students"),
    /**
     * 学生签到
     */
    StudentSign("course/times/{1}/command/sign");

    private String url;
    private Other(String url) {
        this.url = url;
    }

    public String getUrl() {
        return Server.PLATFORM_URL + url;
    }
}
