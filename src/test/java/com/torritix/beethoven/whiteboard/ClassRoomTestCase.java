package com.torritix.beethoven.whiteboard;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torritix.beethoven.AppTestCase;
import com.torritix.beethoven.R;
import com.torritix.beethoven.whiteboard.activity.WhiteBoardActivity;
import com.torritix.beethoven.whiteboard.shell.constant.WBStartType;
import com.torritix.beethoven.whiteboard.shell.model.WBSessionInfo;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The class lesson of the seed (course 2002, today's lesson 5102 at 21:00, chat room room-2002)
 * with the student 王芳 (s_wangfang) as the second party.
 */
abstract class ClassRoomTestCase extends AppTestCase {

    static final String ROOM = "room-2002";
    static final String LESSON = "5102";

    SecondParty student;
    StudentBoard studentBoard;
    WhiteBoardActivity activity;

    /** Today at 21:00, the lesson's start in the seed. */
    static long lessonStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 21);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Starts the classroom as the schedule's Start button does, and returns it. */
    WhiteBoardActivity open(WBSessionInfo info) {
        WhiteBoardActivity.start(RuntimeEnvironment.getApplication(), info);
        return launch(WhiteBoardActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The teacher logs in; the student waits in the chat room with her board open. */
    void studentWaits() throws Exception {
        loginAs("zhangwei", "123456");
        student = new SecondParty(servers.httpPort(), "s_wangfang", "im-wangfang-2024");
        student.enterRoom(ROOM, LESSON);
        studentBoard = new StudentBoard(servers.wbPort(), LESSON, "s_wangfang", "ak-s3002");
    }

    /** The class lesson's classroom, as the schedule's Start opens it for the major teacher. */
    WhiteBoardActivity openClass() {
        WBSessionInfo info = new WBSessionInfo("t_zhangwei", true, WBStartType.Enter);
        info.setCourseId(Long.parseLong(LESSON));
        info.setRoomId(ROOM);
        info.setStartTime(lessonStart());
        return activity = open(info);
    }

    /** The teacher starts the class from the curtain; the student joins its audio. */
    void startClass() throws Exception {
        waitFor("the curtain's start button", new Condition() {
            public boolean holds() {
                return activity.findViewById(R.id.btn_start).isShown();
            }
        });
        click(activity, R.id.btn_start);
        waitFor("START to the class", new Condition() {
            public boolean holds() {
                return got(false, 10, "null");
            }
        });
        student.joinAudio(LESSON);
        waitFor("the class to begin", new Condition() {
            public boolean holds() {
                return !activity.findViewById(R.id.layout_waiting).isShown() && activity.findViewById(R.id.wb_pen).isEnabled();
            }
        });
    }

    boolean got(boolean p2p, int command, String ext) {
        try {
            return student.got(p2p, command, ext);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void waitForStudent(final String what, final boolean p2p, final int command, final String ext) {
        waitFor(what, new Condition() {
            public boolean holds() {
                return got(p2p, command, ext);
            }
        });
    }

    /** The stage's tile of that user (by the name it shows), or null. */
    View tile(String name) {
        ViewGroup stage = activity.findViewById(R.id.layout_video);
        for (int i = 0; i < stage.getChildCount(); i++) {
            if (name.equals(((TextView) stage.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                return stage.getChildAt(i);
            }
        }
        return null;
    }

    boolean holdsPen(String name) {
        return tile(name).findViewById(R.id.icon_pen_on).isShown();
    }

    void clickDialogOk() {
        latestDialog().findViewById(com.netease.nim.uikit.R.id.easy_dialog_positive_btn).performClick();
        idle(100);
    }

    @After
    public void closeStudentBoard() {
        if (studentBoard != null) {
            studentBoard.stop();
        }
    }
}
