/*
 * Holds a grade with its code, display name and stage code.
 */
package com.torritix.beethoven.model.profile;

import java.io.Serializable;

/**
 * 年级，qualification 为所属学段的编码
 */
public class GradeModel implements Serializable {

    private String code;
    private String name;
    /**
     * Matches the code of a QualificationModel, so grades can be grouped by stage.
     */
    private String qualification;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getQualification() {
        return qualification;
    }
}
