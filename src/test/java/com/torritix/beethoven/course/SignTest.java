/*
 * Covers the attendance screen for one lesson, opened either from a schedule row's sign-in button
 * or from the course detail's sign tab. The tests read the summary text and each student's row,
 * tap heads to toggle single sign-ins, and submit everyone at once in multi-select mode. They then
 * reopen attendance from the same intent to see what the server stored. Each server round trip is
 * awaited through the progress dialog or a toast before asserting. The last two tests finish the
 * lesson first, which either makes attendance read-only or gets a sign rejected by the server.
 */
package com.torritix.beethoven.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torritix.beethoven.R;
import com.torritix.beethoven.course.activity.CourseActivity;
import com.torritix.beethoven.course.activity.SignActivity;

import org.junit.Test;

import java.util.Calendar;

/**
 * Job 15: attendance of a lesson (SignActivity), opened from the schedule's sign-in.
 */
public class SignTest extends CourseTestCase {

    /** Opens attendance of today's offline lesson (李明 signed, 王芳 not). */
    private Intent signIntent() {
        // Opening from today's 15:00 row reaches the lesson where one of the two students is
        // already signed.
        openCourseTab();
        Calendar today = Calendar.getInstance();
        waitForWeekOf(today);
        lessonRow(today, "15:00", "周末书法课").findViewById(R.id.btn_sign).performClick();
        return waitForStart(main, SignActivity.class);
    }

    /**
     * launch builds a new activity on each call, so calling this again with the same intent gives
     * a fresh screen that reloads from the server.
     */
    private SignActivity open(Intent intent, final int students) {
        final SignActivity sign = launch(SignActivity.class, intent);
        waitFor("the students", new Condition() {
            @Override
            public boolean holds() {
                return ((RecyclerView) sign.findViewById(R.id.list)).getAdapter().getItemCount() == students;
            }
        });
        // The short idle lets the rows lay out after the adapter count matches, so the row lookups
        // find their views.
        idle(100);
        return sign;
    }

    private static View student(SignActivity sign, String name) {
        RecyclerView list = sign.findViewById(R.id.list);
        // withText finds the name label, and findContainingItemView climbs from it to the list
        // row. An unknown name makes withText return null.
        return list.findContainingItemView(withText(list, R.id.text_name, name));
    }

    private static String situation(SignActivity sign) {
        return text(sign.getWindow().getDecorView(), R.id.text_situation);
    }

    private static void waitForSituation(final SignActivity sign, final int signed, final int total) {
        waitFor("the situation " + signed + "/" + total, new Condition() {
            @Override
            public boolean holds() {
                // The summary is formatted with signed, total and the unsigned count total -
                // signed. For example, one of two students signed gives 1, 2, 1.
                return situation(sign).equals(string(R.string.selected_student_num, signed, total, total - signed));
            }
        });
    }

    /** Waits until the submit's progress dialog is gone (the server has answered). */
    private static void waitForSubmit() {
        // This is read right after the click, so latestDialog must be the progress dialog that the
        // submit just showed.
        final Dialog progress = latestDialog();
        waitFor("the submit", new Condition() {
            @Override
            public boolean holds() {
                return !progress.isShowing();
            }
        });
        idle(100);
    }

    @Test
    public void toggleAndMultiModeWithAllAreSubmitted() {
        Intent intent = signIntent();
        SignActivity sign = open(intent, 2);
        assertEquals(string(R.string.selected_student_num, 1, 2, 1), situation(sign));
        // An empty finished label means the lesson is not finished and its attendance can still be
        // edited.
        assertEquals("", text(sign.getWindow().getDecorView(), R.id.text_finished));
        // The cover layout marks a signed student. The tap on the unsigned student's head below
        // signs them at once.
        assertTrue(shown(student(sign, "李明"), R.id.layout_cover));
        assertFalse(shown(student(sign, "王芳"), R.id.layout_cover));

        student(sign, "王芳").findViewById(R.id.head_image).performClick();
        waitForSubmit();
        assertEquals(string(R.string.selected_student_num, 2, 2, 0), situation(sign));
        assertTrue(shown(student(sign, "王芳"), R.id.layout_cover));
        // attendance opened again shows what the server has
        waitForSituation(open(intent, 2), 2, 2);

        // btn_ope switches to multi-select mode, which shows the footer and a check box on each
        // row.
        click(sign, R.id.btn_ope);
        assertTrue(sign.findViewById(R.id.layout_foot).isShown());
        assertTrue(shown(student(sign, "李明"), R.id.check));
        click(sign, R.id.checkall);
        // After select-all the footer reads 0 of 2 selected. Submitting this selection leaves no
        // one signed, as the reopened screen's 0/2 shows.
        assertEquals(string(R.string.select_student_num, 0, 2), text(sign.getWindow().getDecorView(), R.id.text_selected));
        click(sign, R.id.btn_submit);
        waitForSubmit();
        // A completed submit also leaves multi-select mode, so the footer hides.
        assertFalse(sign.findViewById(R.id.layout_foot).isShown());
        waitForSituation(open(intent, 2), 0, 2);
    }

    @Test
    public void lessonFinishedInTheOutlineHasReadOnlyAttendance() {
        openCourseTab();
        CourseActivity course = openCourse(2);
        View first = item(detailPage(course, 0, 2), 0);
        // Finishing the first outline lesson here is what makes its attendance read-only below.
        first.findViewById(R.id.btn_finish).performClick();
        latestDialog().findViewById(com.netease.nim.uikit.R.id.easy_dialog_positive_btn).performClick();
        waitForToast(string(R.string.fire_course_success));
        assertEquals("已完成", text(first, R.id.text_status));

        tab(course.findViewById(R.id.tabs), 1);
        // This extra idle comes on top of the tab helper's own wait, so the sign page's view
        // exists before detailPage reads its list.
        idle(300);
        item(detailPage(course, 1, 2), 0).performClick();
        SignActivity sign = open(waitForStart(course, SignActivity.class), 2);
        // A finished lesson shows the finished label and hides the multi-select button.
        assertEquals(string(R.string.course_finished), text(sign.getWindow().getDecorView(), R.id.text_finished));
        assertFalse(sign.findViewById(R.id.btn_ope).isShown());
        student(sign, "王芳").findViewById(R.id.head_image).performClick();
        idle(300);
        // Tapping a head on read-only attendance changes nothing: the summary stays at 1 of 2 and
        // the unsigned student gets no cover.
        assertEquals(string(R.string.selected_student_num, 1, 2, 1), situation(sign));
        assertFalse(shown(student(sign, "王芳"), R.id.layout_cover));
    }

    /** The lesson is finished elsewhere (here in the course's outline) while its attendance is open. */
    @Test
    public void rejectedSignIsUndoneAndReported() {
        // Attendance is opened before the lesson is finished, so it still allows editing when the
        // sign is tried.
        SignActivity sign = open(signIntent(), 2);
        CourseActivity course = openCourse(2);
        item(detailPage(course, 0, 2), 0).findViewById(R.id.btn_finish).performClick();
        latestDialog().findViewById(com.netease.nim.uikit.R.id.easy_dialog_positive_btn).performClick();
        waitForToast(string(R.string.fire_course_success));

        student(sign, "王芳").findViewById(R.id.head_image).performClick();
        // The server refuses the sign with 409, which the sign_failed toast reports along with
        // that code.
        waitForToast(string(R.string.sign_failed, "409"));
        idle(100);
        assertEquals(string(R.string.selected_student_num, 1, 2, 1), situation(sign));
        // The toggle is rolled back on screen: the counts return to 1 of 2 and the cover is hidden
        // again.
        assertFalse(shown(student(sign, "王芳"), R.id.layout_cover));
    }
}
