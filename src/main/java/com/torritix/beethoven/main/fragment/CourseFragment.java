/*
 * Course tab. The constructor sets the container id to Course's fragmentId so that MainTabFragment
 * can find this tab's layout. onInit runs once after that layout is inflated and binds a nested
 * pager of course pages to its tab strip.
 */
package com.torritix.beethoven.main.fragment;

import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.viewpager.PagerSlidingTabStrip;
import com.torritix.beethoven.common.ui.viewpager.SubViewPager;
import com.torritix.beethoven.course.adapter.CoursePagerAdapter;
import com.torritix.beethoven.main.model.MainTab;

/**
 * 课程页签：我的课表、我的课程两个子页
 */
public class CourseFragment extends MainTabFragment {

    public CourseFragment() {
        setContainerId(MainTab.Course.fragmentId);
    }

    @Override
    protected void onInit() {
        SubViewPager pager = findView(R.id.course_pager);
        PagerSlidingTabStrip tabs = findView(R.id.course_tabs);
        // The child fragment manager makes the nested pages belong to this fragment rather than to
        // the activity.
        new CoursePagerAdapter(getChildFragmentManager(), getActivity(), pager).attach(tabs);
    }
}
