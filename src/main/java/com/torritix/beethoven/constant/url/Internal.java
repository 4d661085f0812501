/*
 * Builds per-user platform endpoints from four parts: PLATFORM_URL, the lowercased plural role,
 * the logged-in user's id, then the relative path. Placeholders such as {1} stay in the string for
 * callers to fill.
 */
package com.torritix.beethoven.constant.url;

import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.net.HttpRequestUtil;

/**
 * @see HttpRequestUtil#getInstance()
 */
public enum Internal {
    JoinInstitution("institution/enroll/applies"),
    Profile("profile"),
    //修改密码
    UpdatePassword("password"),
    Week("calendar/week/{1}"),
    CourseLog("course/log"),
    Courses("course/arranges"),
    FireCourse("course/times/{1}/command/fire"),
    //查询机构申请状态
    Invites("institution/invites"),
    InstitutionList("institutions")
    ;

    private String url;
    private Internal(String url) {
        this.url = url;
    }

    public String getUrl() {
        // The user id is read on every call, so getUserInfo() must return a user here or getId()
        // throws. For example, a teacher with id 7 gets PLATFORM_URL + "teachers/7/profile".
        return Server.PLATFORM_URL + AppType.getTypes().toLowerCase() + "/" + HttpRequestUtil.getInstance().
                getUserInfo().getId() + "/" + url;
    }
}
