/*
 * Holds one teaching subject entry filled by Gson, where each field can also be read from a
 * one-letter alternate key, and turns it into a display label that puts a grade or, failing that,
 * a qualification in front of the subject.
 */
package com.torritix.beethoven.model.profile;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 老师专业，显示为年级+科目的组合
 */
public class SubjectModel implements Serializable {
    @SerializedName(value = "subjectName", alternate = "s")
    private String subjectName;

    @SerializedName(value = "qualificationName", alternate = "q")
    private String qualificationName;

    @SerializedName(value = "gradeName" , alternate = "g")
    private String gradeName;

    public String getSubjectName() {
        // 年级为空或为全部年级时，改用学段名
        String gradeSubject = "";
        // A non-empty grade other than the fixed grade string compared here wins, else a non-empty
        // qualification, else nothing; e.g. empty grade, qualification Q and subject S give QS, so
        // the getter returns the stored subject unchanged only when no prefix applies.
        if (!TextUtils.isEmpty(gradeName) && !"\u5168\u90e8\u5e74\u7ea7".equals(gradeName)) {
            gradeSubject = gradeName;
        } else if (!TextUtils.isEmpty(qualificationName)) {
            gradeSubject = qualificationName;
        }
        return gradeSubject + subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }


    public String getQualificationName() {
        return qualificationName;
    }

    public void setQualificationName(String qualificationName) {
        this.qualificationName = qualificationName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }
}
