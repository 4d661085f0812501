/*
 * Shows the detail screen for one course arrangement handed over in the launching intent. The top
 * part holds a header with type, title, date range, progress and target, plus a two-column teacher
 * grid; below it sits a paged area of detail pages with a tab strip. onCreate reads the model and
 * then runs initUI, which finds the views, fills the header, builds the pager adapter and only
 * then attaches the tabs. Page-change events go to both the tab strip and the adapter, and
 * activity results go to the page that is currently shown. In student mode the adapter is given
 * one page fewer, and a static label replaces the tabs.
 */
package com.torritix.beethoven.course.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.recycleview.TAdapter;
import com.torritix.beethoven.common.ui.recycleview.TAdapterDelegate;
import com.torritix.beethoven.common.ui.recycleview.TViewHolder;
import com.torritix.beethoven.common.ui.viewpager.FadeInOutPageTransformer;
import com.torritix.beethoven.common.ui.viewpager.PagerSlidingTabStrip;
import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.constant.course.CourseArrangeStatus;
import com.torritix.beethoven.constant.course.CourseTargetType;
import com.torritix.beethoven.course.adapter.CourseDetailPagerAdapter;
import com.torritix.beethoven.course.model.CourseDetailPageType;
import com.torritix.beethoven.course.viewholder.CourseTeacherViewHolder;
import com.torritix.beethoven.model.course.CourseArrangeModel;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

public class CourseActivity extends UI implements ViewPager.OnPageChangeListener, TAdapterDelegate {

    public static final int REQUEST_CODE_SIGN = 1;

    /**
     * 数据变量
     */
    private CourseArrangeModel course;

    /**
     * 控件变量
     */
    private TextView typeText;
    private TextView titleText;
    private TextView timeText;
    private TextView progressText;
    private TextView targetText;
    private View line;
    private RecyclerView teacherLayout;
    private View coverLayout;
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private TextView staticTab;

    private CourseDetailPagerAdapter adapter;

    /**
     * The course is stored as a Serializable extra under "data", the same key and type that
     * onCreate reads back.
     */
    public static final void start(Context context, CourseArrangeModel course) {
        Intent intent = new Intent();
        intent.putExtra("data", course);
        intent.setClass(context, CourseActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to be read before initUI, because initCourseInfo dereferences the model
        // throughout.
        this.course = (CourseArrangeModel) getIntent().getSerializableExtra("data");

        setContentView(R.layout.activity_course);

        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.courses_detail;
        setToolBar(R.id.toolbar, options);

        initUI();
    }

    /**
     * 界面初始化
     */
    private void initUI() {
        // setupPager must run before setupTabs, otherwise the adapter field would still be null
        // when setupTabs registers it as the tab click and double-tap listener.
        findView();
        initCourseInfo();
        setupPager();
        setupTabs();
        // This matches the reduced page count given to the adapter in setupPager: students see a
        // fixed label instead of switchable tabs.
        if (AppType.isStudent) {
            staticTab.setVisibility(View.VISIBLE);
            tabs.setVisibility(View.GONE);
        }
    }

    private void findView() {
        this.typeText = findView(R.id.text_type);
        this.titleText = findView(R.id.text_title);
        this.timeText = findView(R.id.text_time_range);
        this.progressText = findView(R.id.text_progress);
        this.targetText = findView(R.id.text_target);
        this.line = findView(R.id.line);
        this.teacherLayout = findView(R.id.teacher_layout);
        this.coverLayout = findView(R.id.layout_cover);
        this.pager = findView(R.id.pagers);
        this.tabs = findView(R.id.tabs);
        this.staticTab = findView(R.id.text_static_tab);
    }

    private void initCourseInfo() {
        // Any status declared after TEACHING in the enum counts as finished, so the result depends
        // on the enum order. valueOf throws for a status string with no matching constant.
        boolean finished = CourseArrangeStatus.valueOf(course.getCourseArrangeStatus()).ordinal() > CourseArrangeStatus.TEACHING.ordinal();
        // A finished course is dimmed to 70% opacity and its type badge is disabled.
        findView(R.id.layout_course).setAlpha(finished ? 0.7f : 1.0f);
        typeText.setEnabled(!finished);
        typeText.setText(CourseTargetType.valueOf(course.getCourseTargetType()).getText());
        titleText.setText(course.getCourseTemplate().getName());
        // Both ends use a month-day pattern, so a range looks like "03月05日-06月30日" and drops the
        // year.
        timeText.setText(TimeUtil.getDateTimeString(course.getStartTime(), "MM月dd日")
                +
                "-" + TimeUtil.getDateTimeString(course.getEndTime(), "MM月dd日"));
        // The string resource receives the finished session count first and the total count
        // second.
        progressText.setText(String.format(getString(R.string.text_course_progress), course.getArrangeFinishNum(), course.getArrangeTimes()));
        coverLayout.setVisibility(View.GONE);
        // The target row is hidden only when a student views a course whose target type is
        // STUDENT.
        targetText.setVisibility((AppType.isStudent && CourseTargetType.STUDENT.name().equals(course.getCourseTargetType())) ? View.GONE : View.VISIBLE);
        // Only the class branch reads getCourseClass(), so a STUDENT-target course never touches
        // the class object.
        targetText.setText(CourseTargetType.STUDENT.name().equals(course.getCourseTargetType()) ?
                getString(R.string.label_student, course.getTargetName()) : getString(R.string.label_class, course.getTargetName(), course.getCourseClass().getMembers()));
        // The grid has two columns, and auto-measure lets the grid size itself to its teacher rows
        // inside the header.
        GridLayoutManager lm = new GridLayoutManager(this, 2);
        lm.setAutoMeasureEnabled(true);
        teacherLayout.setLayoutManager(lm);
        // This activity acts as the delegate, so every teacher item is bound with
        // CourseTeacherViewHolder.
        TAdapter teacherAdapter = new TAdapter(this, this, course.getTeachers());
        teacherLayout.setAdapter(teacherAdapter);
    }

    /**
     * 分页面初始化
     */
    private void setupPager() {
        // pager and adapter
        CourseDetailPageType[] tabs = CourseDetailPageType.values();
        // When AppType.isStudent is true, the count is one less than the number of
        // CourseDetailPageType values.
        adapter = new CourseDetailPagerAdapter(getSupportFragmentManager(), this, pager, AppType.isStudent ? tabs.length - 1 : tabs.length);
        // Keeping as many offscreen pages as the adapter caches stops those pages from being torn
        // down while the user swipes.
        pager.setOffscreenPageLimit(adapter.getCacheCount());
        pager.setPageTransformer(true, new FadeInOutPageTransformer());
        pager.setAdapter(adapter);
        // The activity is the pager's single page-change listener and passes events on by hand in
        // the callbacks below.
        pager.setOnPageChangeListener(this);
    }

    /**
     * tab初始化
     */
    private void setupTabs() {
        // Every tab uses the same tab_layout_main layout, whatever its position.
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
        // Scroll progress goes both to the strip, which moves its indicator, and to the adapter.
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
        // Scroll-state changes go only to the tab strip; the adapter is not told about them.
        tabs.onPageScrollStateChanged(state);
    }

    @Override
    public int getViewTypeCount() {
        // The teacher grid has a single view type, so both holder lookups below return the same
        // class.
        return 1;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolder(int viewType) {
        return CourseTeacherViewHolder.class;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolderByItem(Object item) {
        return CourseTeacherViewHolder.class;
    }

    /****************************** 数据相关 *******************************/
    public CourseArrangeModel getCourse() {
        return course;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the page shown at this moment, so a page that launched another screen
        // must still be current when the result arrives.
        adapter.getItem(pager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
    }
}
