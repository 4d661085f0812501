/*
 * Holds an education stage: code and display name.
 */
package com.torritix.beethoven.model.profile;

import java.io.Serializable;

/**
 * 学段（教育性质）
 */
public class QualificationModel implements Serializable {

    private String code;
    private String name;

    public String getName() {
        return name;
    }
}
