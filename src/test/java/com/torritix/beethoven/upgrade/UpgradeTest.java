package com.torritix.beethoven.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.torritix.beethoven.AppTestCase;
import com.torritix.beethoven.R;
import com.torritix.beethoven.login.LoginActivity;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Job 6: the login screen checks the version; NEED and MUST show their dialogs, and the APK
 * downloads and is handed to the installer.
 */
public class UpgradeTest extends AppTestCase {

    private Dialog waitForDialog() {
        waitFor("the upgrade dialog", new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(com.netease.nim.uikit.R.id.easy_dialog_message_text_view)).getText().toString();
    }

    @Test
    public void optionalUpgradeDownloadsTheApkAndStartsTheInstaller() {
        servers.setAppVersions("1.1.0", "1.0.0");
        final LoginActivity activity = launch(LoginActivity.class);
        Dialog dialog = waitForDialog();
        assertEquals(string(R.string.new_version_content_need), message(dialog));

        dialog.findViewById(com.netease.nim.uikit.R.id.easy_dialog_positive_btn).performClick();
        Intent install = null;
        long end = System.currentTimeMillis() + 10000;
        while (install == null && System.currentTimeMillis() < end) {
            idle(50);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install = next;
            }
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(StorageUtil.getWritePath("bdf.apk", StorageType.TYPE_APK));
        assertTrue(apk.length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requiredUpgradeShowsOnlyTheUpgradeButton() {
        servers.setAppVersions("2.0.0", "2.0.0");
        launch(LoginActivity.class);
        Dialog dialog = waitForDialog();
        assertEquals(string(R.string.new_version_content_necessary), message(dialog));
        assertFalse(dialog.findViewById(com.netease.nim.uikit.R.id.easy_dialog_negative_btn).isShown());
    }

    @Test
    public void currentVersionShowsNoDialog() {
        launch(LoginActivity.class);
        idle(1500);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
