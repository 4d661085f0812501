/*
 * Checks that Robolectric boots the teacher application named in the manifest, that the app is not
 * in its student mode, and that DemoCache's context is that same application.
 */
package com.torritix.beethoven;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.teacher.TeacherApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppBootTest extends AppTestCase {

    @Test
    public void teacherApplicationBootsFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TeacherApplication);
        assertFalse(AppType.isStudent);
        // assertSame compares identity, so a different Context such as a wrapper fails the check
        // even if equal.
        assertSame(RuntimeEnvironment.getApplication(), DemoCache.getContext());
    }
}
