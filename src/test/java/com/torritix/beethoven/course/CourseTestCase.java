package com.torritix.beethoven.course;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torritix.beethoven.AppTestCase;
import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.calander.schedule.ScheduleLayout;
import com.torritix.beethoven.common.ui.recycleview.TAdapter;
import com.torritix.beethoven.common.ui.viewpager.SlidingTabPagerAdapter;
import com.torritix.beethoven.course.activity.CourseActivity;
import com.torritix.beethoven.course.model.CoursePageType;
import com.torritix.beethoven.main.activity.MainActivity;
import com.torritix.beethoven.model.course.CourseScheduleModel;

import java.util.Calendar;
import java.util.List;

/**
 * The course tab of the main screen as the user sees it: its pages, the calendar and the rows of
 * its lists.
 */
public abstract class CourseTestCase extends AppTestCase {

    protected MainActivity main;

    /** Logs in as the seed teacher; the main screen opens on its first tab, the course tab. */
    protected void openCourseTab() {
        loginAs("zhangwei", "123456");
        main = launch(MainActivity.class);
    }

    protected void showPage(CoursePageType page) {
        tab(main.findViewById(R.id.course_tabs), page.ordinal());
    }

    /** Taps the tab at that position of a PagerSlidingTabStrip. */
    protected static void tab(View strip, int position) {
        ((ViewGroup) ((ViewGroup) strip).getChildAt(0)).getChildAt(position).performClick();
        idle(300);
    }

    protected RecyclerView scheduleList() {
        return ((ScheduleLayout) main.findViewById(R.id.drag_layout)).getSchedulerRecyclerView();
    }

    @SuppressWarnings("unchecked")
    protected List<CourseScheduleModel> scheduleDays() {
        return ((TAdapter<CourseScheduleModel>) scheduleList().getAdapter()).getItems();
    }

    /** Waits until the schedule shows the week (Monday first) of that day. */
    protected void waitForWeekOf(final Calendar day) {
        final Calendar monday = (Calendar) day.clone();
        monday.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        waitFor("the week of " + day.getTime(), new Condition() {
            @Override
            public boolean holds() {
                List<CourseScheduleModel> days = scheduleDays();
                return days.size() == 7 && same(days.get(0), monday);
            }
        });
    }

    protected static boolean same(CourseScheduleModel day, Calendar date) {
        return day.getYear() == date.get(Calendar.YEAR) && day.getMonth() == date.get(Calendar.MONTH) + 1
                && day.getDay() == date.get(Calendar.DAY_OF_MONTH);
    }

    /** Taps that day in the calendar, turning to its month first. */
    protected void tapDay(Calendar date) {
        TextView title = main.findViewById(R.id.calendar_title);
        String month = string(R.string.calendar_title, date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1);
        // the tests turn only between today's month and the tapped day's
        int turn = date.after(Calendar.getInstance()) ? R.id.calendar_next : R.id.calendar_prev;
        for (int i = 0; i < 12 && !month.equals(title.getText().toString()); i++) {
            click(main, turn);
        }
        main.findViewById(R.id.calendar_days).findViewWithTag(date.get(Calendar.DAY_OF_MONTH)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row (course_layout) of the lesson with that time and name on that day of the shown week. */
    protected View lessonRow(Calendar date, String time, String name) {
        RecyclerView list = scheduleList();
        List<CourseScheduleModel> days = scheduleDays();
        for (int i = 0; i < days.size(); i++) {
            if (same(days.get(i), date)) {
                View row = lessonRow(item(list, i), time, name);
                if (row != null) {
                    return row;
                }
            }
        }
        throw new AssertionError("no lesson " + name + " at " + time + " on " + date.getTime());
    }

    private static View lessonRow(View view, String time, String name) {
        if (view.getId() == R.id.course_layout) {
            return time.equals(text(view, R.id.schedule_time)) && name.equals(text(view, R.id.lesson_name)) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = lessonRow(((ViewGroup) view).getChildAt(i), time, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the detail of the course at that position of my courses. */
    protected CourseActivity openCourse(int position) {
        showPage(CoursePageType.Lessons);
        final RecyclerView courses = main.findViewById(R.id.course_pager).findViewById(R.id.list);
        waitFor("my courses", new Condition() {
            @Override
            public boolean holds() {
                return courses.getAdapter().getItemCount() > 0;
            }
        });
        item(courses, position).performClick();
        return launch(CourseActivity.class, waitForStart(main, CourseActivity.class));
    }

    /** The list of the detail's tab at that position (0 outline, 1 sign), once it has n rows. */
    protected static RecyclerView detailPage(CourseActivity course, int position, final int n) {
        ViewPager pager = course.findViewById(R.id.pagers);
        final RecyclerView list = ((SlidingTabPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.list);
        waitFor("the rows of tab " + position, new Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getItemCount() == n;
            }
        });
        return list;
    }

    /** The item view at that position, scrolled into view. */
    protected static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(100);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The first view with that id under root whose text is text. */
    protected static View withText(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
