/*
 * Static wrappers that build course, schedule, sign-in and log URLs from URL constants and send
 * them through the shared HttpRequestUtil instance. Path placeholders such as {1} and {2} are
 * filled by plain string replacement. Each call passes its callback with a tag of the form
 * CourseService.method().
 */
package com.torritix.beethoven.service;

import com.torritix.beethoven.constant.url.Internal;
import com.torritix.beethoven.constant.url.Other;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.net.HttpRequestUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseService {

    private static final String TAG = CourseService.class.getSimpleName();

    public static void week(int weekNum, HttpRequestCallback callback) {
        // String.replace swaps every {1} for the number, so for weekNum 3 a template containing
        // {1} gets 3 in its place.
        HttpRequestUtil.getInstance().doGet(Internal.Week.getUrl().replace("{1}", "" + weekNum), callback, TAG + ".week()");
    }

    public static void findCourses(HttpRequestCallback callback) {
        HttpRequestUtil.getInstance().doGet(Internal.Courses.getUrl(), callback, TAG + ".findCourses()");
    }

    public static void findCourseOutlines(long courseId, HttpRequestCallback callback) {
        HttpRequestUtil.getInstance().doGet(Other.CourseOutlines.getUrl().replace("{1}", "" + courseId), callback, TAG + ".findCourseOutlines()");
    }

    public static void findStudentCourseOutlines(long studentId, long courseId, HttpRequestCallback callback) {
        // Replaces {1} with the student id first, then {2} with the course id, both as decimal
        // text.
        HttpRequestUtil.getInstance().doGet(Other.StudentCourseOutlines.getUrl().replace("{1}", "" + studentId).replace("{2}", "" + courseId), callback, TAG + ".findStudentCourseOutlines()");
    }

    public static void findCourseTimeStudents(long courseTimeId, HttpRequestCallback callback) {
        HttpRequestUtil.getInstance().doGet(Other.CourseTimeStudents.getUrl().replace("{1}", "" + courseTimeId), callback, TAG + ".findCourseTimeStudents()");
    }

    public static void sign(long courseTimeId, JSONArray sign, HttpRequestCallback callback) {
        // The array is serialized with toString, so the request body is the JSON array text.
        HttpRequestUtil.getInstance().doPost(Other.StudentSign.getUrl().replace("{1}", "" + courseTimeId), sign.toString(), callback, TAG + ".sign()");
    }

    public static void fireCourse(long courseTimeId, HttpRequestCallback callback) {
        // Posts an empty JSONObject body; only the course time id in the URL identifies the
        // target.
        HttpRequestUtil.getInstance().doPost(Internal.FireCourse.getUrl().replace("{1}", "" + courseTimeId), new JSONObject(), callback, TAG + ".fireCourse()");
    }

    public static void sendLog(JSONObject params, HttpRequestCallback callback) {
        HttpRequestUtil.getInstance().doPost(Internal.CourseLog.getUrl(), params, callback, TAG + ".sendLog()");
    }

}
