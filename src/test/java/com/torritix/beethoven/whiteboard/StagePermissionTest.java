package com.torritix.beethoven.whiteboard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torritix.beethoven.R;

import org.junit.Before;
import org.junit.Test;

/**
 * The stage of a class: who is on it with which permission (bits 1 audio, 2 video, 4 pen), as
 * the teacher's classroom keeps it from the room's broadcasts and the audio room's members.
 */
public class StagePermissionTest extends ClassRoomTestCase {

    @Before
    public void classStarted() throws Exception {
        studentWaits();
        openClass();
        startClass();
    }

    /** She comes back into a running class and announces her stage place, with the pen. */
    private void studentBackOnStageWithThePen() throws Exception {
        student.broadcast(ROOM, LESSON, 21, "s_wangfang:7");
        waitFor("her tile with the pen", new Condition() {
            public boolean holds() {
                return tile("王芳") != null && holdsPen("王芳");
            }
        });
        assertFalse(holdsPen("张伟"));
        assertFalse(activity.findViewById(R.id.wb_pen).isEnabled());
    }

    @Test
    public void statusIsAnsweredAndRestoredThenMutedAndSentDown() throws Exception {
        student.broadcast(ROOM, LESSON, 20, null);
        waitForStudent("the teacher's status", true, 21, "t_zhangwei:3");
        studentBackOnStageWithThePen();

        tile("王芳").performClick();
        assertFalse(activity.findViewById(R.id.btn_switch_audio).isSelected());
        click(activity, R.id.btn_switch_audio);
        waitForStudent("her mute", false, 50, "off:s_wangfang");
        tile("王芳").performClick();
        assertTrue(activity.findViewById(R.id.btn_switch_audio).isSelected());

        click(activity, R.id.btn_switch_video);
        waitForStudent("her sit-down", false, 34, "s_wangfang");
        assertNull(tile("王芳"));
        assertTrue(holdsPen("张伟"));
        assertTrue(activity.findViewById(R.id.wb_pen).isEnabled());
    }

    @Test
    public void leavingTheAudioTakesHerOffTheStageAndGivesThePenBack() throws Exception {
        studentBackOnStageWithThePen();

        student.leaveAudio(LESSON);
        waitFor("her tile to go", new Condition() {
            public boolean holds() {
                return tile("王芳") == null;
            }
        });
        assertTrue(holdsPen("张伟"));
        assertTrue(activity.findViewById(R.id.wb_pen).isEnabled());
    }
}
