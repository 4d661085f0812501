/*
 * Describes a single scheduled lesson of an arrangement as a mutable data holder that Gson can
 * fill and write. Each field has a plain getter and setter with no validation, so counts, status
 * strings and flags stay exactly as given. Related fields are kept separately with nothing linking
 * them: courseArrangeId and the nested courseArrange, or courseTemplateId and courseTemplate.
 * Several string fields start from enum name() values, which remain when the JSON lacks the key.
 */
package com.torritix.beethoven.model.course;

import com.torritix.beethoven.constant.common.YesNoType;
import com.torritix.beethoven.constant.course.CourseTargetType;
import com.torritix.beethoven.constant.course.CourseTimeStatus;
import com.torritix.beethoven.constant.course.CourseTimeType;
import com.torritix.beethoven.constant.course.TeachNetwork;
import com.torritix.beethoven.constant.course.TeachTech;
import com.torritix.beethoven.model.org.ClassModel;
import com.torritix.beethoven.model.org.GroupModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 课次实体信息
 */
public class CourseTimeItemModel implements Serializable {
    private long id;
    private String title;
    private String description;
    private long institutionId;
    private String institutionName;
    /**
     * Stored apart from courseArrange, so setting one does not update the other. This primitive id
     * reads 0 when the JSON omits it, whereas the nested object reads null.
     */
    private long courseArrangeId; // 排课Id
    private CourseArrangeModel courseArrange; // 排课信息
    /**
     * CourseArrangeModel writes this id under "courseId", but this class writes
     * "courseTemplateId". Both accept "courseEntityId" as an alternate on read, so that one key
     * fills either model.
     */
    @SerializedName( value = "courseTemplateId", alternate = {"courseEntityId"} )
    private long courseTemplateId; // 课程模板编号
    /**
     * Written as "courseTemplate" here but as "course" in CourseArrangeModel. Both accept
     * "courseEntity" on read, and if the JSON holds both names, the value later in the object is
     * kept.
     */
    @SerializedName( value = "courseTemplate", alternate = {"courseEntity"} )
    private CourseTemplateModel courseTemplate;// 课程模板
    /**
     * Stored as given and not checked against the arrangement's arrangeTimes. A value of 0 means
     * only that the key was absent or was sent as 0.
     */
    private int arrangeOrder; // 排课排序第几节
    private long startTime; // 上课时间
    private int time; // 课时数
    private long courseTargetId; // 排课对象Id
    private String targetName; // 排课对象名称
    /**
     * These five fields hold enum name() strings, defaulting to STUDENT, COMMON_COURSE, ONLINE,
     * AUDIO and READY. A missing JSON key keeps the default, an explicit null clears it, and any
     * other string is accepted unchanged.
     */
    private String courseTargetType = CourseTargetType.STUDENT.name(); // 排课对象类型
    private String courseTimeType = CourseTimeType.COMMON_COURSE.name(); //课程类型：普通课，复课
    private String teachNetwork = TeachNetwork.ONLINE.name(); // 授课模式
    private String teachTech = TeachTech.AUDIO.name(); // 授课技术
    private String courseTimeStatus = CourseTimeStatus.READY.name();// 课次状态：进行中，已完成等
    /**
     * Yes/no answers here are YesNoType names held in strings, defaulting to NO, while startable,
     * needSign and sign below are real booleans defaulting to false. The two styles are
     * independent, so studentStartable and startable can hold different answers.
     */
    private String studentStartable = YesNoType.NO.name(); // 学生端开始
    private String courseTimeExpired = YesNoType.NO.name();// 课次是否过期：yes or no
    private long createTime;
    private long updateTime;
    private CourseTeacher majorTeacher;// 主责老师
    /**
     * The setter keeps the passed list reference without copying, and the getter returns it
     * unchanged. It is null when the JSON has no such key, so iterating it needs a null check.
     */
    private List<CourseTeacher> minorTeachers;// 副责老师
    private String teacherImAccount; // 老师聊天账号
    private String studentImAccount; // 学生聊天账号
    private String groupImAccount; // 聊天群聊账号
    private ClassModel courseClass;// 班级
    private GroupModel groupInfo;// 班组信息
    private String imChatroomId; // 聊天室ID
    private String liveChannelId; // 直播频道ID(直播SDK)
    /**
     * These counts are plain ints set from outside, and nothing here derives joinTimes,
     * signNumbers or studentNumbers from records. For example, a records list with 3 entries and a
     * signNumbers of 5 can sit in the same object.
     */
    private int passTimes;
    private int joinTimes; // 已加入人数
    private boolean startable;
    private boolean needSign;// 是否需要签到
    private boolean sign;
    /**
     * A boxed Long, unlike the other times, so it stays null when no value is sent and a caller
     * can tell "not set" from 0. Unboxing it into a long while it is null throws
     * NullPointerException.
     */
    private Long fireTime; // 课程开始 倒计时
    private int studentNumbers; // 学生数量
    private int signNumbers; // 签到人数
    /**
     * Handled like minorTeachers: stored without a copy, returned as is, and null when absent.
     */
    private List<CourseSignRecord> records;// 签到记录


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getInstitutionId() {
        return institutionId;
    }

    public void setInstitutionId(long institutionId) {
        this.institutionId = institutionId;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    public long getCourseArrangeId() {
        return courseArrangeId;
    }

    public void setCourseArrangeId(long courseArrangeId) {
        this.courseArrangeId = courseArrangeId;
    }

    public CourseArrangeModel getCourseArrange() {
        return courseArrange;
    }

    public void setCourseArrange(CourseArrangeModel courseArrange) {
        this.courseArrange = courseArrange;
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

    public int getArrangeOrder() {
        return arrangeOrder;
    }

    public void setArrangeOrder(int arrangeOrder) {
        this.arrangeOrder = arrangeOrder;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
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

    public String getCourseTimeType() {
        return courseTimeType;
    }

    public void setCourseTimeType(String courseTimeType) {
        this.courseTimeType = courseTimeType;
    }

    public String getTeachNetwork() {
        return teachNetwork;
    }

    public void setTeachNetwork(String teachNetwork) {
        this.teachNetwork = teachNetwork;
    }

    public String getTeachTech() {
        return teachTech;
    }

    public void setTeachTech(String teachTech) {
        this.teachTech = teachTech;
    }

    public String getCourseTimeStatus() {
        return courseTimeStatus;
    }

    public void setCourseTimeStatus(String courseTimeStatus) {
        this.courseTimeStatus = courseTimeStatus;
    }

    public String getStudentStartable() {
        return studentStartable;
    }

    public void setStudentStartable(String studentStartable) {
        this.studentStartable = studentStartable;
    }

    public String getCourseTimeExpired() {
        return courseTimeExpired;
    }

    public void setCourseTimeExpired(String courseTimeExpired) {
        this.courseTimeExpired = courseTimeExpired;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public CourseTeacher getMajorTeacher() {
        return majorTeacher;
    }

    public void setMajorTeacher(CourseTeacher majorTeacher) {
        this.majorTeacher = majorTeacher;
    }

    public List<CourseTeacher> getMinorTeachers() {
        return minorTeachers;
    }

    public void setMinorTeachers(List<CourseTeacher> minorTeachers) {
        this.minorTeachers = minorTeachers;
    }

    public String getTeacherImAccount() {
        return teacherImAccount;
    }

    public void setTeacherImAccount(String teacherImAccount) {
        this.teacherImAccount = teacherImAccount;
    }

    public String getStudentImAccount() {
        return studentImAccount;
    }

    public void setStudentImAccount(String studentImAccount) {
        this.studentImAccount = studentImAccount;
    }

    public String getGroupImAccount() {
        return groupImAccount;
    }

    public void setGroupImAccount(String groupImAccount) {
        this.groupImAccount = groupImAccount;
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

    public String getImChatroomId() {
        return imChatroomId;
    }

    public void setImChatroomId(String imChatroomId) {
        this.imChatroomId = imChatroomId;
    }

    public String getLiveChannelId() {
        return liveChannelId;
    }

    public void setLiveChannelId(String liveChannelId) {
        this.liveChannelId = liveChannelId;
    }

    public int getPassTimes() {
        return passTimes;
    }

    public void setPassTimes(int passTimes) {
        this.passTimes = passTimes;
    }

    public int getJoinTimes() {
        return joinTimes;
    }

    public void setJoinTimes(int joinTimes) {
        this.joinTimes = joinTimes;
    }

    public boolean isStartable() {
        return startable;
    }

    public void setStartable(boolean startable) {
        this.startable = startable;
    }

    public boolean isNeedSign() {
        return needSign;
    }

    public void setNeedSign(boolean needSign) {
        this.needSign = needSign;
    }

    public boolean isSign() {
        return sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public Long getFireTime() {
        return fireTime;
    }

    /**
     * Accepts null, which clears the countdown instead of setting it to 0.
     */
    public void setFireTime(Long fireTime) {
        this.fireTime = fireTime;
    }

    public int getStudentNumbers() {
        return studentNumbers;
    }

    public void setStudentNumbers(int studentNumbers) {
        this.studentNumbers = studentNumbers;
    }

    public int getSignNumbers() {
        return signNumbers;
    }

    public void setSignNumbers(int signNumbers) {
        this.signNumbers = signNumbers;
    }

    public List<CourseSignRecord> getRecords() {
        return records;
    }

    public void setRecords(List<CourseSignRecord> records) {
        this.records = records;
    }
}
