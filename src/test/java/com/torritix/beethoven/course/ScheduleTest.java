/*
 * Exercises the course tab's week schedule, where the loaded week follows the day tapped in the
 * calendar. Each lesson row's buttons lead to attendance, to finishing, or to starting a
 * whiteboard session with the right data. Rows are found by date, time and lesson name through the
 * CourseTestCase helpers, so the tests do not depend on row positions. Two more tests check pieces
 * without the screen: an observer unregistering inside its own callback, and the week numbering of
 * CalendarUtils.getWeeksAgo.
 */
package com.torritix.beethoven.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.calander.utils.CalendarUtils;
import com.torritix.beethoven.course.activity.SignActivity;
import com.torritix.beethoven.course.observer.CourseObserverCenter;
import com.torritix.beethoven.model.course.CourseTimeItemModel;
import com.torritix.beethoven.whiteboard.activity.WhiteBoardActivity;
import com.torritix.beethoven.whiteboard.shell.constant.WBStartType;
import com.torritix.beethoven.whiteboard.shell.model.WBSessionInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Job 13: the week schedule on the course tab.
 */
public class ScheduleTest extends CourseTestCase {

    @Test
    public void tappedDayLoadsItsWeekAndLessonsSignFinishAndStart() {
        openCourseTab();
        Calendar today = Calendar.getInstance();
        waitForWeekOf(today);
        // Today's day cell is looked up by its tag, the day of the month, and it must already be
        // selected when the tab opens.
        assertTrue(main.findViewById(R.id.calendar_days).findViewWithTag(today.get(Calendar.DAY_OF_MONTH)).isSelected());

        Calendar nextWeek = (Calendar) today.clone();
        nextWeek.add(Calendar.DAY_OF_MONTH, 7);
        // A date seven days ahead is always in the following week. tapDay turns the calendar
        // forward when that date falls in the next month.
        tapDay(nextWeek);
        waitForWeekOf(nextWeek);
        Calendar nextMonday = (Calendar) nextWeek.clone();
        // (DAY_OF_WEEK + 5) % 7 gives the days since Monday: Sunday is 1 and gives 6, Monday is 2
        // and gives 0, Wednesday is 4 and gives 2.
        nextMonday.add(Calendar.DAY_OF_MONTH, -((nextWeek.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        View waiting = lessonRow(nextMonday, "19:00", "初二数学一对一");
        assertEquals(string(R.string.waiting_course), text(waiting, R.id.btn_start));
        // A lesson in the next week is shown as waiting, and its start button is disabled.
        assertFalse(waiting.findViewById(R.id.btn_start).isEnabled());

        tapDay(today);
        waitForWeekOf(today);
        View offline = lessonRow(today, "15:00", "周末书法课");
        offline.findViewById(R.id.btn_sign).performClick();
        Intent sign = waitForStart(main, SignActivity.class);
        // Sign-in passes the lesson model in the data extra, and its id is expected to be 5201.
        assertEquals(5201, ((CourseTimeItemModel) sign.getSerializableExtra("data")).getId());

        offline.findViewById(R.id.btn_finish).performClick();
        // Finishing asks for confirmation first. The positive button sends the request, and the
        // success toast shows that the server has answered.
        latestDialog().findViewById(com.netease.nim.uikit.R.id.easy_dialog_positive_btn).performClick();
        waitForToast(string(R.string.fire_course_success));
        // The same row view is checked again, so the finish must update the row in place: the
        // finished icon shows and both the sign and finish buttons hide.
        assertTrue(shown(offline, R.id.icon_finished));
        assertFalse(shown(offline, R.id.btn_sign));
        assertFalse(shown(offline, R.id.btn_finish));

        lessonRow(today, "20:00", "一次函数的图像").findViewById(R.id.btn_start).performClick();
        WBSessionInfo call = (WBSessionInfo) waitForStart(main, WhiteBoardActivity.class).getSerializableExtra("data");
        // Starting a one-to-one lesson calls the student, so the session holds the student's
        // account, the Call start type, course 5003 and video on.
        assertEquals("s_liming", call.getAccount());
        assertEquals(WBStartType.Call, call.getStartType());
        assertEquals("5003", call.getCourseId());
        assertTrue(call.needVideo());
    }

    @Test
    public void anObserverThatLeavesInItsCallbackLetsTheOthersHear() {
        final List<String> heard = new ArrayList<>();
        final CourseObserverCenter center = CourseObserverCenter.getInstance();
        center.registerObserver(new CourseObserverCenter.CourseObserver() {
            @Override
            public void onCourseInfoChanged(List<String> ids) {
                heard.add("once " + ids);
                // Unregistering inside the callback changes the observer list while
                // notifyObservers is going through it. The test requires that the other observer
                // is still called.
                center.unregisterObserver(this);
            }
        });
        CourseObserverCenter.CourseObserver other = new CourseObserverCenter.CourseObserver() {
            @Override
            public void onCourseInfoChanged(List<String> ids) {
                heard.add("other " + ids);
            }
        };
        center.registerObserver(other);
        center.notifyObservers(Arrays.asList("5201"));
        // The idle lets any notification posted to the main looper run before heard is checked.
        idle(100);
        center.unregisterObserver(other);
        // The expected order also requires observers to be called in the order they registered.
        assertEquals(Arrays.asList("once [5201]", "other [5201]"), heard);
    }

    /** A one-to-one lesson calls the student; a class lesson enters its chat room as the major teacher. */
    @Test
    public void startOfAClassLessonEntersItsRoom() {
        openCourseTab();
        Calendar today = Calendar.getInstance();
        waitForWeekOf(today);
        View row = lessonRow(today, "21:00", "初二英语提高班");
        assertEquals(string(R.string.label_class, "初二(3)班", 3), text(row, R.id.target_name));
        row.findViewById(R.id.btn_start).performClick();
        WBSessionInfo enter = (WBSessionInfo) waitForStart(main, WhiteBoardActivity.class).getSerializableExtra("data");
        // A class lesson enters a room instead of calling. The session has the Enter type, the
        // teacher's own account, the lesson's room id, course 5102 and no video.
        assertEquals(WBStartType.Enter, enter.getStartType());
        assertEquals("t_zhangwei", enter.getAccount());
        assertEquals("room-2002", enter.getRoomId());
        assertEquals("5102", enter.getCourseId());
        assertFalse(enter.needVideo());
    }

    /** The server numbers weeks from the current one (Monday first): 0 this week, 1 next, -1 last. */
    @Test
    public void weeksCountFromTodaysWeekMondayFirst() {
        // Wednesday 2025-01-01 against the days around its week (months 0-based)
        assertEquals(0, CalendarUtils.getWeeksAgo(2025, 0, 1, 2024, 11, 30));
        // Sunday 5 January ends the week that began on Monday 30 December, so it is still week 0.
        assertEquals(0, CalendarUtils.getWeeksAgo(2025, 0, 1, 2025, 0, 5));
        // Monday 6 January starts the next week, which is 1.
        assertEquals(1, CalendarUtils.getWeeksAgo(2025, 0, 1, 2025, 0, 6));
        // Sunday 29 December ends the previous week, which is -1.
        assertEquals(-1, CalendarUtils.getWeeksAgo(2025, 0, 1, 2024, 11, 29));
        // Monday 1 January 2024 falls 364 days, or 52 weeks, before Monday 30 December 2024.
        assertEquals(-52, CalendarUtils.getWeeksAgo(2025, 0, 1, 2024, 0, 1));
    }
}
