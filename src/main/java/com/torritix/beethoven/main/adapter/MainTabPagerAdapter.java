/*
 * Supplies one fragment per MainTab to the main pager. For each tab it reuses a fragment of
 * exactly that class that the FragmentManager already holds, for example after the activity is
 * restored, and otherwise creates a new one by reflection. Each fragment gets this adapter through
 * setState and is stored at its tab's tabIndex in the inherited fragments array.
 */
package com.torritix.beethoven.main.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.torritix.beethoven.common.ui.viewpager.SlidingTabPagerAdapter;
import com.torritix.beethoven.main.fragment.MainTabFragment;
import com.torritix.beethoven.main.model.MainTab;

import java.util.List;

/**
 * 主界面的页签，每个 MainTab 一页，按 tabIndex 排列。
 */
public class MainTabPagerAdapter extends SlidingTabPagerAdapter {

    public MainTabPagerAdapter(FragmentManager fm, Context context, ViewPager pager) {
        super(fm, MainTab.values().length, context, pager);
        for (MainTab tab : MainTab.values()) {
            MainTabFragment fragment = null;
            List<Fragment> restored = fm.getFragments();
            for (Fragment fg : restored) {
                // Matches the exact class, so a subclass of a tab's class is not reused.
                if (fg.getClass() == tab.clazz) {
                    fragment = (MainTabFragment) fg;
                    break;
                }
            }
            if (fragment == null) {
                try {
                    // The tab class needs an accessible no-argument constructor; if it is missing,
                    // the error is rethrown as IllegalStateException.
                    fragment = tab.clazz.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            fragment.setState(this);
            fragments[tab.tabIndex] = fragment;
        }
    }

    @Override
    public int getCacheCount() {
        // The same number as the page count passed to the super constructor: one per tab.
        return MainTab.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Maps the position back to a tab through tabIndex, so position 1 gives Setting's title.
        return context.getText(MainTab.fromTabIndex(position).resId);
    }
}
