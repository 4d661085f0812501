/*
 * Builds one tab fragment per CoursePageType constant, reusing a fragment of exactly that
 * constant's class already held by the FragmentManager and otherwise instantiating the class by
 * reflection. Each fragment gets this adapter as state and is stored at its constant's ordinal.
 * Count, cache count and titles all come from the constant list, so adding a constant adds a page.
 */
package com.torritix.beethoven.course.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.torritix.beethoven.common.ui.viewpager.SlidingTabPagerAdapter;
import com.torritix.beethoven.course.model.CoursePageType;
import com.netease.nim.uikit.common.fragment.TabFragment;

import java.util.List;

public class CoursePagerAdapter extends SlidingTabPagerAdapter {

    public CoursePagerAdapter(FragmentManager fm, Context context, ViewPager viewPager) {
        super(fm, CoursePageType.values().length, context.getApplicationContext(), viewPager);

        for (CoursePageType tab : CoursePageType.values()) {
            TabFragment fragment = null;
            try {
                // getFragments may yield null when the manager holds none; then every fragment is
                // newly created.
                List<Fragment> fragmentList = fm.getFragments();
                if (null != fragmentList) {
                    for (Fragment fg : fragmentList) {
                        // Exact class equality, so a subclass instance does not count as a match.
                        if (fg.getClass() == tab.clazz) {
                            fragment = (TabFragment) fg;
                            break;
                        }
                    }
                }
                if (null == fragment) {
                    fragment = tab.clazz.newInstance();
                }
                fragment.setState(this);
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
        return CoursePageType.values().length;
    }

    @Override
    public int getCount() {
        return CoursePageType.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getText(CoursePageType.values()[position].getResId());
    }
}
