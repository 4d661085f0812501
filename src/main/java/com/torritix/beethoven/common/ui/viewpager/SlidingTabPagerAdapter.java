/*
 * Supplies a fixed array of TabFragments to a ViewPager and links the pager with a
 * PagerSlidingTabStrip. attach installs the adapter, forwards page events to both the strip and
 * this adapter, and makes this adapter the strip's tap handler. onPageSelected tracks the previous
 * page, so the page being left gets onLeave and the new page gets onCurrent.
 */
package com.torritix.beethoven.common.ui.viewpager;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torritix.beethoven.R;
import com.netease.nim.uikit.common.fragment.TabFragment;

/**
 * 页签与分页的适配器：子类在构造时填好 fragments；页面切换时通知新的当前页 onCurrent、离开的页 onLeave。
 */
public abstract class SlidingTabPagerAdapter extends FragmentPagerAdapter implements TabFragment.State,
        PagerSlidingTabStrip.OnTabClickListener, PagerSlidingTabStrip.OnTabDoubleTapListener {

    /**
     * Sized by count in the constructor. Subclasses fill the slots, and null slots are skipped
     * when pages change.
     */
    protected final TabFragment[] fragments;

    protected final Context context;

    private final ViewPager pager;

    /**
     * Starts at the pager's current item, so the first selection change calls onLeave on the right
     * page.
     */
    private int lastPosition;

    public SlidingTabPagerAdapter(FragmentManager fm, int count, Context context, ViewPager pager) {
        super(fm);
        this.fragments = new TabFragment[count];
        this.context = context;
        this.pager = pager;
        this.lastPosition = pager.getCurrentItem();
    }

    /**
     * 保留在内存中的页数
     */
    public abstract int getCacheCount();

    /**
     * 把本适配器装到分页上，并把页签条接到分页和本适配器：分页的事件同时转给页签条和本适配器。
     */
    public void attach(final PagerSlidingTabStrip tabs) {
        // Keeps this many pages on each side of the current page, so their fragments stay alive.
        pager.setOffscreenPageLimit(getCacheCount());
        pager.setAdapter(this);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
                SlidingTabPagerAdapter.this.onPageScrolled(position);
            }

            @Override
            public void onPageSelected(int position) {
                tabs.onPageSelected(position);
                SlidingTabPagerAdapter.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                tabs.onPageScrollStateChanged(state);
            }
        });
        // Must come before setViewPager, because that call builds the tabs with this layout and
        // equal widths.
        tabs.setOnCustomTabListener(new PagerSlidingTabStrip.OnCustomTabListener() {
            @Override
            public int getTabLayoutResId(int position) {
                return R.layout.tab_layout_main;
            }

            @Override
            public boolean screenAdaptation() {
                return true;
            }
        });
        tabs.setViewPager(pager);
        // Set after the tabs are built. The strip reads these listeners only when a tab is tapped.
        tabs.setOnTabClickListener(this);
        tabs.setOnTabDoubleTapListener(this);
    }

    @Override
    public TabFragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public boolean isCurrent(TabFragment fragment) {
        int current = pager.getCurrentItem();
        // Out-of-range indexes give false instead of throwing.
        return current >= 0 && current < fragments.length && fragments[current] == fragment;
    }

    public void onPageSelected(int position) {
        if (position < 0 || position >= fragments.length) {
            return;
        }
        // Switching from page 0 to page 2 calls fragments[0].onLeave and then
        // fragments[2].onCurrent. Selecting the same page again calls only onCurrent.
        if (lastPosition != position && lastPosition >= 0 && lastPosition < fragments.length && fragments[lastPosition] != null) {
            fragments[lastPosition].onLeave();
        }
        lastPosition = position;
        if (fragments[position] != null) {
            fragments[position].onCurrent();
        }
    }

    /**
     * 拖动过程中不切换当前页，当前页的变化由 onPageSelected 通知。
     */
    public void onPageScrolled(int position) {
    }

    @Override
    public void onTabClicked(int position) {
        pager.setCurrentItem(position);
    }

    /**
     * 双击当前页签时重新加载该页
     */
    @Override
    public void onTabDoubleTap(int position) {
        // A double tap on the current page calls onCurrent again without a page change. A double
        // tap on another tab just switches to it.
        if (position == pager.getCurrentItem() && fragments[position] != null) {
            fragments[position].onCurrent();
        } else {
            pager.setCurrentItem(position);
        }
    }
}
