/*
 * Lists the main tabs and the data each needs: position, fragment class, title string and page
 * layout. fragmentId is copied from the index, so both lookups scan the same values. Each lookup
 * scans all values and returns null when nothing matches.
 */
package com.torritix.beethoven.main.model;

import com.torritix.beethoven.R;
import com.torritix.beethoven.main.fragment.CourseFragment;
import com.torritix.beethoven.main.fragment.MainTabFragment;
import com.torritix.beethoven.main.fragment.SettingFragment;

/**
 * 主界面的页签：页签序号、页面类、标题与页面布局。fragmentId 为页面所在容器的编号。
 */
public enum MainTab {
    /**
     * tabIndex values are slots in the adapter's fragments array, so they must run from 0 with no
     * gaps.
     */
    Course(0, CourseFragment.class, R.string.main_tab_course, R.layout.main_tab_course),
    Setting(1, SettingFragment.class, R.string.main_tab_me, R.layout.main_tab_setting);

    public final int tabIndex;

    public final Class<? extends MainTabFragment> clazz;

    public final int resId;

    public final int fragmentId;

    public final int layoutId;

    MainTab(int index, Class<? extends MainTabFragment> clazz, int resId, int layoutId) {
        this.tabIndex = index;
        this.clazz = clazz;
        this.resId = resId;
        // Course gets fragmentId 0 and Setting gets 1, the same as their tab indexes.
        this.fragmentId = index;
        this.layoutId = layoutId;
    }

    public static MainTab fromTabIndex(int tabIndex) {
        for (MainTab value : MainTab.values()) {
            if (value.tabIndex == tabIndex) {
                return value;
            }
        }
        // Callers get null for an index that no tab has.
        return null;
    }

    public static MainTab fromFragmentId(int fragmentId) {
        for (MainTab value : MainTab.values()) {
            if (value.fragmentId == fragmentId) {
                return value;
            }
        }
        return null;
    }
}
