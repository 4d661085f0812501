/*
 * Read-only profile extras for a user: account, institution, location, grade, and teacher fields
 * such as subjects, teaching years and description. The data is held as plain fields with getters
 * only.
 */
package com.torritix.beethoven.model.user;

import com.torritix.beethoven.model.profile.SubjectModel;

import java.io.Serializable;
import java.util.List;

/**
 * 用户扩展信息，取自云信用户资料的扩展字段（JSON）
 */
public class UserExtInfo implements Serializable {
    /**
     * 平台用户编号
     */
    private long id;
    private String loginAccount;
    /**
     * Paired with institutionName; both come with the profile data rather than being looked up.
     */
    private long institutionId;
    private String institutionName;
    private String provinceName;
    private String cityName;
    /**
     * Text as received, not a GradeModel.
     */
    private String gradeName;
    /**
     * 教师专业
     */
    private List<SubjectModel> subjects;
    /**
     * 教龄
     */
    private int teachAge;
    /**
     * Free text returned unchanged.
     */
    private String description;

    public long getId() {
        return id;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public long getInstitutionId() {
        return institutionId;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public List<SubjectModel> getSubjects() {
        return subjects;
    }

    public int getTeachAge() {
        return teachAge;
    }

    public String getDescription() {
        return description;
    }
}
