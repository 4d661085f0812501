/*
 * Holds one course arrangement as a plain data holder: each field is read and written through a
 * matching getter and setter, with no checks and no derived values. Gson annotations let it be
 * filled from JSON that uses either the main key names or alternate ones. The status and type
 * fields start from enum names, so keys missing from the JSON keep those defaults. Instances are
 * also nested inside CourseTimeItemModel, so the key names here shape that payload too.
 */
package com.torritix.beethoven.model.course;

import com.torritix.beethoven.constant.course.CourseArrangeStatus;
import com.torritix.beethoven.constant.course.CourseTargetType;
import com.torritix.beethoven.model.org.ClassModel;
import com.torritix.beethoven.model.org.GroupModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 教务信息 教务的我的课程
 *
 */
public class CourseArrangeModel implements Serializable {
    private long id;
    private long institutionId;
    /**
     * Kept as the enum constant's name() string rather than the enum, so the setter accepts any
     * text. Gson builds the object through the no-arg constructor, so the INTERNAL default
     * survives only when the key is missing; an explicit JSON null replaces it with null.
     */
    private String courseType = CourseType.INTERNAL.name();
    private String courseArrangeStatus = CourseArrangeStatus.TEACHING.name();
    /**
     * On reading, Gson accepts "startTime" or "firstCourseTime", and if both appear the one later
     * in the JSON object wins; on writing it always emits "startTime". endTime works the same way
     * with "lastCourseTime".
     */
    @SerializedName( value = "startTime", alternate = {"firstCourseTime"} )
    private long startTime;
    @SerializedName( value = "endTime", alternate = {"lastCourseTime"} )
    private long endTime;
    /**
     * The three counters are stored independently and no setter recomputes the others. For
     * example, setting arrangeTimes to 10 and arrangeFinishNum to 4 leaves arrangeSurplusNum at
     * its previous value (0 by default) until it is set explicitly.
     */
    private int arrangeTimes; // 课次
    private int arrangeFinishNum; //已排课次
    private int arrangeSurplusNum; // 剩余排课次数
    private long lastActiveTime; // 激活时间 班级开课时间
    private long createTime;
    private long lastUpdateTime;
    /**
     * The setter stores the caller's list reference without copying, and the getter returns that
     * same list, so edits through either side change this object; it is null when the JSON has no
     * teachers key.
     */
    private List<CourseTeacher> teachers; // 教师列表


    /**
     * Together with courseTargetType, this id names who the arrangement is for. The type defaults
     * to STUDENT and, like courseType, is a free string.
     */
    private long courseTargetId; // 排课对象Id
    private String targetName; // 排课对象名称
    private String courseTargetType = CourseTargetType.STUDENT.name();

    private ClassModel courseClass;// 班级

    private GroupModel groupInfo;// 班组信息
    /**
     * Written to JSON as "course" and read from either "course" or "courseEntity". The nested
     * template is not tied to courseTemplateId, so the two match only if whoever fills the object
     * sets both.
     */
    @SerializedName(  value = "course", alternate = {"courseEntity"} )
    private CourseTemplateModel courseTemplate;// 课程模板

    /**
     * Read from "courseId" or "courseEntityId" and written as "courseId"; as a primitive long it
     * stays 0 when the key is absent.
     */
    @SerializedName( value = "courseId", alternate = {"courseEntityId"} )
    private long courseTemplateId; // 课程模板编号

    private long coursePlanInfoId; // 排课计划编号

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getInstitutionId() {
        return institutionId;
    }

    public void setInstitutionId(long institutionId) {
        this.institutionId = institutionId;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getCourseArrangeStatus() {
        return courseArrangeStatus;
    }

    public void setCourseArrangeStatus(String courseArrangeStatus) {
        this.courseArrangeStatus = courseArrangeStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getArrangeTimes() {
        return arrangeTimes;
    }

    public void setArrangeTimes(int arrangeTimes) {
        this.arrangeTimes = arrangeTimes;
    }

    public int getArrangeFinishNum() {
        return arrangeFinishNum;
    }

    public void setArrangeFinishNum(int arrangeFinishNum) {
        this.arrangeFinishNum = arrangeFinishNum;
    }

    public int getArrangeSurplusNum() {
        return arrangeSurplusNum;
    }

    public void setArrangeSurplusNum(int arrangeSurplusNum) {
        this.arrangeSurplusNum = arrangeSurplusNum;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public List<CourseTeacher> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<CourseTeacher> teachers) {
        this.teachers = teachers;
    }

    public long getCourseTargetId() {
        return courseTargetId;
    }

    public void setCourseTargetId(long courseTargetId) {
        this.courseTargetId = courseTargetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getCourseTargetType() {
        return courseTargetType;
    }

    public void setCourseTargetType(String courseTargetType) {
        this.courseTargetType = courseTargetType;
    }

    public ClassModel getCourseClass() {
        return courseClass;
    }

    public void setCourseClass(ClassModel courseClass) {
        this.courseClass = courseClass;
    }

    public GroupModel getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(GroupModel groupInfo) {
        this.groupInfo = groupInfo;
    }

    public long getCourseTemplateId() {
        return courseTemplateId;
    }

    public void setCourseTemplateId(long courseTemplateId) {
        this.courseTemplateId = courseTemplateId;
    }
    
    

    public CourseTemplateModel getCourseTemplate() {
        return courseTemplate;
    }

    public void setCourseTemplate(CourseTemplateModel courseTemplate) {
        this.courseTemplate = courseTemplate;
    }

    public long getCoursePlanInfoId() {
        return coursePlanInfoId;
    }

    public void setCoursePlanInfoId(long coursePlanInfoId) {
        this.coursePlanInfoId = coursePlanInfoId;
    }

    /**
     * 课程类型
     */
    public enum CourseType {

        /**
         * courseType stores CourseType.X.name(), so renaming a constant changes the default string
         * that courseType starts with and the text compared against it.
         */
        INTERNAL,    // 内部课程
        EXTERNAL    // 外部课程
    }


}
