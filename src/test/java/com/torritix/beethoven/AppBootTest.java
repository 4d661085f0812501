package com.torritix.beethoven;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.teacher.TeacherApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppBootTest {

    @Test
    public void teacherApplicationBootsFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TeacherApplication);
        assertFalse(AppType.isStudent);
        assertSame(RuntimeEnvironment.getApplication(), DemoCache.getContext());
    }
}
