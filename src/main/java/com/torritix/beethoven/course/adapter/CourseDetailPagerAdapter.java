/*
 * Builds the course-detail tab fragments from the first count CourseDetailPageType constants,
 * reusing any fragment the FragmentManager restored for a position and otherwise instantiating the
 * constant's fragment class by reflection. Each fragment receives this adapter as state and its
 * page type as tab data. Each is stored in the inherited fragments array at the constant's
 * ordinal, which equals its position. Titles are looked up from the same constants by position.
 */
package com.torritix.beethoven.course.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.torritix.beethoven.common.ui.viewpager.SlidingTabPagerAdapter;
import com.torritix.beethoven.course.model.CourseDetailPageType;
import com.netease.nim.uikit.common.fragment.TabFragment;

public class CourseDetailPagerAdapter extends SlidingTabPagerAdapter {

    /**
     * Number of leading page types shown; it must not exceed CourseDetailPageType.values().length,
     * or tabs[i] throws.
     */
    private int count;

    public CourseDetailPagerAdapter(FragmentManager fm, Context context, ViewPager viewPager, int count) {
        super(fm, count, context.getApplicationContext(), viewPager);
        this.count = count;

        CourseDetailPageType[] tabs = CourseDetailPageType.values();

        for (int i = 0; i < count; i++) {
            CourseDetailPageType tab = tabs[i];
            TabFragment fragment = null;
            try {
                // Reuses the fragment restored with the activity state for this position (both
                // tabs share one class, so it is found by the tag FragmentPagerAdapter gave it).
                fragment = (TabFragment) fm.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
                if (null == fragment) {
                    // If reflection fails, the exception is only printed and that slot of
                    // fragments stays unset.
                    fragment = tab.clazz.newInstance();
                }
                fragment.setState(this);
                fragment.setTabData(tab);
                fragments[tab.ordinal()] = fragment;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCacheCount() {
        return getCount();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getText(CourseDetailPageType.values()[position].getResId());
    }
}
