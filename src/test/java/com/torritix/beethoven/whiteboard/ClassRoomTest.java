/*
 * Drives the teacher's whiteboard activity under Robolectric against local stub servers and checks
 * each action by what reaches the student: drawing messages on her StudentBoard and commands
 * polled by her SecondParty. draw, useTool and waitForBoard send touch strokes to the board view
 * and poll the student's board for the matching message. startClass reads the student and the
 * activity set by studentWaits and openClass, so those two run first.
 */
package com.torritix.beethoven.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torritix.beethoven.R;
import com.torritix.beethoven.course.observer.CourseObserverCenter;
import com.torritix.beethoven.whiteboard.shell.constant.WBStartType;
import com.torritix.beethoven.whiteboard.shell.model.WBSessionInfo;
import com.netease.nim.uikit.common.util.string.MD5;
import com.netease.nimlib.sdk.stub.Im;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 17: the classroom, opened as the schedule's Start opens it, against the stub servers; the
 * student acts through the IM part and watches her own board.
 */
public class ClassRoomTest extends ClassRoomTestCase {

    /** An 8 x 8 PNG. */
    private static final String IMAGE = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAGElEQVR42mN4GmzLgA/DGP9x4KGlACcGALosgR1Kvbg0AAAAAElFTkSuQmCC";

    /**
     * One stroke from (50,50) through (80,90) to (100,120), with every event sharing down time t
     * and the events spaced 20 ms apart; the 200 ms idle lets the board act on the stroke before
     * the caller starts polling.
     */
    private void draw() {
        View board = activity.findViewById(R.id.whitebord);
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 80, 90, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 120, 0));
        idle(200);
    }

    /** Chooses a tool and waits until the board has taken it (its wire type's "a" went out). */
    private void useTool(int id, int type) {
        click(activity, id);
        waitForBoard(type, "a");
    }

    /**
     * holds() declares no checked exception, so a failure inside has() is rethrown unchecked
     * instead of being read as false.
     */
    private void waitForBoard(final int type, final String dataStart) {
        waitFor("the student's board to get " + type + " " + dataStart, new Condition() {
            public boolean holds() {
                try {
                    return studentBoard.has(type, dataStart);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    @Test
    public void classLessonFromTheCurtainToClassOver() throws Exception {
        studentWaits();
        openClass();

        // the curtain, then the class starts: audio, chat room, board
        waitFor("the curtain", new Condition() {
            public boolean holds() {
                return activity.findViewById(R.id.btn_start).isShown();
            }
        });
        // The curtain title formats the session's start time, which openClass set to today at
        // 21:00.
        assertEquals(string(R.string.wb_start_time, "21:00"),
                ((TextView) activity.findViewById(R.id.tv_waiting_title)).getText().toString());
        startClass();
        assertTrue(activity.findViewById(R.id.time).isShown());
        assertTrue(activity.findViewById(R.id.btn_class_over).isShown());
        assertTrue(holdsPen("张伟"));

        // pen: width 8, red; eraser; clear; laser; move
        click(activity, R.id.wb_pen);
        // The width and colour picked here reappear in the awaited data prefix as rgb(241，85，86)
        // and 8.0; the expected string must keep those full-width commas to match.
        click(activity, R.id.item_point_4);
        click(activity, R.id.wb_color_selector);
        click(activity, R.id.item_color_red);
        draw();
        waitForBoard(0, "#rgb(241，85，86),8.0");
        useTool(R.id.wb_eraser, 1);
        draw();
        waitForBoard(1, "n");
        click(activity, R.id.wb_clear);
        clickDialogOk();
        waitFor("the clear", new Condition() {
            public boolean holds() {
                return studentBoard.received.contains("clear");
            }
        });
        useTool(R.id.wb_focuser, 2);
        draw();
        waitForBoard(2, "n");
        useTool(R.id.wb_mover, 4);

        // an image from the album: uploaded to storage, then on the board
        click(activity, R.id.wb_additions);
        click(activity, R.id.wb_img);
        // Takes the intent that the image entry started for a result and answers it with a temp
        // PNG written from IMAGE, passing its path under file_path with from_local set.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File image = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(Base64.decode(IMAGE, Base64.DEFAULT));
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("file_path", image.getPath()).putExtra("from_local", true));
        waitForBoard(3, "#");
        // The image message's data carries the URL as its second comma-separated field; the key
        // between the URL's last '/' and its first '?' (abc in .../abc?x=1) must equal the MD5 of
        // the bytes the URL serves. Without a '?', indexOf gives -1 and substring throws.
        String url = studentBoard.find(3, "#").split(",")[1];
        String key = url.substring(url.lastIndexOf('/') + 1, url.indexOf('?'));
        assertEquals(key, MD5.getMD5(Im.readAll(new URL(url).openStream())));

        // the member list; the student raises her hand and is invited to the stage
        click(activity, R.id.list_switch);
        RecyclerView members = activity.findViewById(R.id.user_list);
        assertEquals(1, members.getAdapter().getItemCount());
        click(activity, R.id.list_switch);
        click(activity, R.id.hand_up);
        // The hand-up button is confirmed by broadcast 40 with ext "0"; the student's P2P reply,
        // command 40 with ext "1", is what fills the hands list.
        waitForStudent("hands may go up", false, 40, "0");
        student.notify("t_zhangwei", 40, "1");
        final RecyclerView hands = activity.findViewById(R.id.hands_list);
        waitFor("her hand", new Condition() {
            public boolean holds() {
                return hands.getChildCount() == 1;
            }
        });
        // Picking her hand and confirming reaches her as P2P command 30 with no ext; her broadcast
        // of 33 then brings her tile onto the stage.
        hands.getChildAt(0).performClick();
        clickDialogOk();
        waitForStudent("the invitation", true, 30, "null");
        student.broadcast(ROOM, LESSON, 33, null);
        waitFor("her tile", new Condition() {
            public boolean holds() {
                return tile("王芳") != null;
            }
        });

        // the pen to her and back
        tile("王芳").performClick();
        click(activity, R.id.btn_switch_pen);
        // A pen change is broadcast as command 0 with the new holder's account as ext; while she
        // holds the pen, the teacher's pen tool stays disabled.
        waitForStudent("the pen", false, 0, "s_wangfang");
        assertTrue(holdsPen("王芳"));
        assertFalse(activity.findViewById(R.id.wb_pen).isEnabled());
        tile("王芳").performClick();
        click(activity, R.id.btn_switch_pen);
        waitForStudent("the pen back", false, 0, "t_zhangwei");
        assertTrue(holdsPen("张伟"));
        assertTrue(activity.findViewById(R.id.wb_pen).isEnabled());

        // class over
        click(activity, R.id.btn_class_over);
        clickDialogOk();
        waitForStudent("class over", false, 11, "null");
        assertTrue(activity.isFinishing());
        assertEquals(string(R.string.message_session_end), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneToOneCallPenAndExit() throws Exception {
        loginAs("zhangwei", "123456");
        // Builds its own second party without studentWaits, so he never enters a room; the
        // observer registered next collects every course id that is reported changed.
        student = new SecondParty(servers.httpPort(), "s_liming", "im-liming-2024");
        final List<String> changed = new ArrayList<>();
        CourseObserverCenter.getInstance().registerObserver(new CourseObserverCenter.CourseObserver() {
            public void onCourseInfoChanged(List<String> ids) {
                changed.addAll(ids);
            }
        });
        WBSessionInfo info = new WBSessionInfo("s_liming", false, WBStartType.Call);
        info.setCourseId(5003);
        info.setStartTime(lessonStart() - 3600000);
        activity = open(info);

        // calling; the stand-in answers for him: video tiles of both, the board, the pen
        assertEquals(string(R.string.start_session), ((TextView) activity.findViewById(R.id.session_step_text)).getText().toString());
        // The wait ends only once the start layout is hidden and the pen is enabled; the stage
        // then holds two video tiles.
        waitFor("the call", new Condition() {
            public boolean holds() {
                return !activity.findViewById(R.id.start_session_layout).isShown() && activity.findViewById(R.id.wb_pen).isEnabled();
            }
        });
        assertTrue(activity.findViewById(R.id.time).isShown());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.layout_video)).getChildCount());

        // the pen to him, and he gives it back
        click(activity, R.id.disable_switch);
        // Here the pen goes out as P2P command 0, and he returns it with the same command carrying
        // the teacher's account.
        waitForStudent("the pen", true, 0, "s_liming");
        assertFalse(activity.findViewById(R.id.wb_pen).isEnabled());
        student.notify("t_zhangwei", 0, "t_zhangwei");
        waitFor("the pen back", new Condition() {
            public boolean holds() {
                return activity.findViewById(R.id.wb_pen).isEnabled();
            }
        });

        // exit, confirmed while teaching: the lesson is reported changed
        click(activity, R.id.btn_exit);
        clickDialogOk();
        assertTrue(activity.isFinishing());
        assertEquals(string(R.string.message_session_end), ShadowToast.getTextOfLatestToast());
        // Idling first lets queued looper work reach the observer; "[5003]" means the course id
        // set above was reported once, and nothing else was.
        idle(100);
        assertEquals("[5003]", changed.toString());
    }
}
