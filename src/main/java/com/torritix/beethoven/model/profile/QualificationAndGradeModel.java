/*
 * Pairs one education stage with the grades under it.
 */
package com.torritix.beethoven.model.profile;

import java.io.Serializable;
import java.util.List;

/**
 * 学段及其年级
 */
public class QualificationAndGradeModel implements Serializable {

    private QualificationModel qualification;
    private List<GradeModel> grades;

    public QualificationModel getQualification() {
        return qualification;
    }

    public List<GradeModel> getGrades() {
        return grades;
    }
}
