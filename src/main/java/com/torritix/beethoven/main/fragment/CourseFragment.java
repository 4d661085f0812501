package com.torritix.beethoven.main.fragment;

import android.support.v4.view.ViewPager;

import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.viewpager.PagerSlidingTabStrip;
import com.torritix.beethoven.common.ui.viewpager.SubViewPager;
import com.torritix.beethoven.course.adapter.CoursePagerAdapter;
import com.torritix.beethoven.main.model.MainTab;

/**
 * 课程页签：我的课表、我的课程两个子页
 */
public class CourseFragment extends MainTabFragment implements ViewPager.OnPageChangeListener {

    private PagerSlidingTabStrip tabs;

    private CoursePagerAdapter adapter;

    public CourseFragment() {
        setContainerId(MainTab.Course.fragmentId);
    }

    @Override
    protected void onInit() {
        SubViewPager pager = findView(R.id.course_pager);
        tabs = findView(R.id.course_tabs);
        adapter = new CoursePagerAdapter(getChildFragmentManager(), getActivity(), pager);
        pager.setOffscreenPageLimit(adapter.getCacheCount());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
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
        tabs.setOnTabClickListener(adapter);
        tabs.setOnTabDoubleTapListener(adapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
        adapter.onPageScrolled(position);
    }

    @Override
    public void onPageSelected(int position) {
        tabs.onPageSelected(position);
        adapter.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabs.onPageScrollStateChanged(state);
    }
}
