/*
 * Pairs each course-detail tab with a string resource for its title and the fragment class that
 * shows it. Both tabs use the same outline fragment, and the rows tell them apart through the
 * fragment's tab data.
 */
package com.torritix.beethoven.course.model;

import com.torritix.beethoven.R;
import com.torritix.beethoven.course.fragment.CourseOutlineFragment;
import com.netease.nim.uikit.common.fragment.TabFragment;

public enum  CourseDetailPageType {
    Outline(R.string.courses_outline, CourseOutlineFragment.class),
    Sign(R.string.student_sign, CourseOutlineFragment.class);

    public final Class<? extends TabFragment> clazz;
    private final int resId;

    CourseDetailPageType(int resId, Class<? extends TabFragment> clazz) {
        this.resId = resId;
        this.clazz = clazz;
    }

    public int getResId() {
        return resId;
    }
}
