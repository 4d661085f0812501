/*
 * Checks the course list on the main screen's lessons page and the course detail screen opened
 * from it, using the CourseTestCase helpers to read rows and wait for lists to fill. The first
 * test walks from a course card into the outline tab, then the sign tab, and finally into
 * attendance for one lesson. The second recreates the detail screen to check that its two tab
 * pages, which share a fragment class, keep their own row layouts.
 */
package com.torritix.beethoven.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torritix.beethoven.R;
import com.torritix.beethoven.course.activity.CourseActivity;
import com.torritix.beethoven.course.activity.SignActivity;
import com.torritix.beethoven.course.model.CoursePageType;
import com.torritix.beethoven.model.course.CourseTimeItemModel;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 14: my courses, and a course's detail with its outline and sign tabs.
 */
public class CourseDetailTest extends CourseTestCase {

    @Test
    public void myCoursesOpenTheDetailWithOutlineAndSignTabs() {
        openCourseTab();
        showPage(CoursePageType.Lessons);
        final RecyclerView courses = main.findViewById(R.id.course_pager).findViewById(R.id.list);
        waitFor("my courses", new Condition() {
            @Override
            public boolean holds() {
                // Exactly three courses are expected. Waiting for this count also makes sure
                // position 2 exists before item reads it.
                return courses.getAdapter().getItemCount() == 3;
            }
        });
        View card = item(courses, 2);
        assertEquals("周末书法课", text(card, R.id.text_title));
        // Progress reads 0 of 2 lessons done, and the target line carries the class name with its
        // count of 2.
        assertEquals(string(R.string.text_course_progress, 0, 2), text(card, R.id.text_progress));
        assertEquals(string(R.string.label_class, "书法兴趣班", 2), text(card, R.id.text_target));
        card.performClick();

        // The card click only starts an intent, and launch then builds the activity from that
        // captured intent.
        CourseActivity course = launch(CourseActivity.class, waitForStart(main, CourseActivity.class));
        assertEquals("周末书法课", text(course.getWindow().getDecorView(), R.id.text_title));
        RecyclerView outline = detailPage(course, 0, 2);
        View first = item(outline, 0);
        View second = item(outline, 1);
        assertEquals(string(R.string.outline_default_title, 1, "线下", "面授"), text(first, R.id.text_title));
        // In the outline the first lesson offers a finish button, while the second shows its
        // not-started status instead.
        assertTrue(shown(first, R.id.btn_finish));
        assertEquals("未开始", text(second, R.id.text_status));
        assertTrue(shown(second, R.id.text_status));

        tab(course.findViewById(R.id.tabs), 1);
        first = item(detailPage(course, 1, 2), 0);
        assertEquals(string(R.string.sign_num, 1, 2), text(first, R.id.text_sign_info));
        // The same row position in the sign tab shows the sign count, 1 of 2, and hides the finish
        // button.
        assertFalse(shown(first, R.id.btn_finish));
        first.performClick();
        Intent sign = waitForStart(course, SignActivity.class);
        // The id 5201 matches the lesson signed from the schedule, so both ways in hand the same
        // lesson to attendance.
        assertEquals(5201, ((CourseTimeItemModel) sign.getSerializableExtra("data")).getId());
    }

    /** Both tabs are CourseOutlineFragments; a recreated screen must keep them apart. */
    @Test
    public void tabsKeepTheirOwnRowsWhenTheScreenIsRecreated() {
        openCourseTab();
        ActivityController<CourseActivity> course = controller(CourseActivity.class, openCourse(2).getIntent());
        // Loading the sign tab before recreate makes both pages exist, so the recreated activity
        // must restore two fragments of the same class.
        detailPage(course.get(), 1, 2);
        course.recreate();
        View outlineRow = item(detailPage(course.get(), 0, 2), 0);
        assertTrue(shown(outlineRow, R.id.btn_finish));
        // After recreate the outline row must still use the outline layout and must not show the
        // sign layout's info text.
        assertFalse(shown(outlineRow, R.id.text_sign_info));
        assertTrue(shown(item(detailPage(course.get(), 1, 2), 0), R.id.text_sign_info));
    }
}
