/*
 * Sets two app versions on the test servers, and launching the login screen triggers the version
 * check. A newer optional version shows the need dialog, and accepting it starts a download. The
 * test then polls the started activities until the view intent for the APK appears. A required
 * version hides the negative button, and with no versions set no dialog appears.
 */
package com.torritix.beethoven.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.torritix.beethoven.AppTestCase;
import com.torritix.beethoven.R;
import com.torritix.beethoven.login.LoginActivity;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Job 6: the login screen checks the version; NEED and MUST show their dialogs, and the APK
 * downloads and is handed to the installer.
 */
public class UpgradeTest extends AppTestCase {

    /**
     * Waits until the most recent dialog exists and is showing, then returns it.
     */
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

    /** Accepts the optional upgrade and returns the install intent the download ends with (null if none). */
    private Intent upgradeToTheInstaller() {
        servers.setAppVersions("1.1.0", "1.0.0");
        final LoginActivity activity = launch(LoginActivity.class);
        Dialog dialog = waitForDialog();
        assertEquals(string(R.string.new_version_content_need), message(dialog));

        dialog.findViewById(com.netease.nim.uikit.R.id.easy_dialog_positive_btn).performClick();
        Intent install = null;
        // Polls for up to ten seconds, idling 50 ms at a time, and keeps only an ACTION_VIEW
        // start, skipping any other started activity.
        long end = System.currentTimeMillis() + 10000;
        while (install == null && System.currentTimeMillis() < end) {
            idle(50);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install = next;
            }
        }
        // After accepting the upgrade, the login screen is finishing.
        assertTrue(activity.isFinishing());
        return install;
    }

    @Test
    public void optionalUpgradeDownloadsTheApkAndStartsTheInstaller() {
        Intent install = upgradeToTheInstaller();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer reads the APK through the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The downloaded file sits at the APK storage path and must not be empty.
        File apk = new File(StorageUtil.getWritePath("bdf.apk", StorageType.TYPE_APK));
        assertTrue(apk.length() > 0);

        // The same in a locale that writes decimals with a comma, and for an answer without length.
        RuntimeEnvironment.setQualifiers("de-rDE");
        assertNotNull(upgradeToTheInstaller());
        // Under the comma locale the progress dialog still ends at 100.
        assertEquals(100, ((ProgressDialog) latestDialog()).getProgress());
        // The next APK is sent chunked, with no content length, so the download also runs without
        // a known total.
        servers.sendApkChunked();
        assertNotNull(upgradeToTheInstaller());
    }

    @Test
    public void requiredUpgradeShowsOnlyTheUpgradeButton() {
        servers.setAppVersions("2.0.0", "2.0.0");
        launch(LoginActivity.class);
        Dialog dialog = waitForDialog();
        assertEquals(string(R.string.new_version_content_necessary), message(dialog));
        // The negative button is hidden, so only the upgrade button is shown.
        assertFalse(dialog.findViewById(com.netease.nim.uikit.R.id.easy_dialog_negative_btn).isShown());
    }

    @Test
    public void currentVersionShowsNoDialog() {
        launch(LoginActivity.class);
        // Idles long enough for the version check to answer before asserting that no dialog was
        // ever created.
        idle(1500);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
