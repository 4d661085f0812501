/*
 * Holds a course template; name and description can be read.
 */
package com.torritix.beethoven.model.course;

import java.io.Serializable;

/**
 * 课程模板
 */
public class CourseTemplateModel implements Serializable {

    private long id;
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
