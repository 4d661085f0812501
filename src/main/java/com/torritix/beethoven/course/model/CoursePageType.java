/*
 * Lists the two tabs of the course screen in declaration order, schedule first and then the course
 * list. Each tab has a string resource for its title and the fragment class that shows it.
 */
package com.torritix.beethoven.course.model;

import com.torritix.beethoven.R;
import com.torritix.beethoven.course.fragment.CourseListFragment;
import com.torritix.beethoven.course.fragment.ScheduleFragment;
import com.netease.nim.uikit.common.fragment.TabFragment;

public enum CoursePageType {
    Schedule(R.string.schedule_my, ScheduleFragment.class),
    Lessons(R.string.courses_my, CourseListFragment.class);

    public final Class<? extends TabFragment> clazz;
    private final int resId;

    CoursePageType(int resId, Class<? extends TabFragment> clazz) {
        this.resId = resId;
        this.clazz = clazz;
    }

    public int getResId() {
        return resId;
    }
}
