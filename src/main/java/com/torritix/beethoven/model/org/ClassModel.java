/*
 * Holds a class: id, name and member count, of which only the count is readable.
 */
package com.torritix.beethoven.model.org;

import java.io.Serializable;

/**
 * 班级
 */
public class ClassModel implements Serializable {

    private long id;
    private String name;
    /**
     * 班级人数
     */
    private int members;

    public int getMembers() {
        return members;
    }
}
