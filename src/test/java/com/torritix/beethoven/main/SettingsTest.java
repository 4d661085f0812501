/*
 * Each test starts logged in on a fresh settings screen, opened by openSettings. The row helper
 * finds a row by title through the list adapter and clicks it. assertLoggedOut follows the
 * main-screen intent that carries quitApp to check the logout. The tests cover the notification
 * switch, the saved result of the no-disturb screen, uploading the log and reading it back from
 * the copied URL, clearing history, the about screen and logout, the list footer, view reuse
 * between a separator and a row, and changing the password.
 */
package com.torritix.beethoven.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torritix.beethoven.AppTestCase;
import com.torritix.beethoven.R;
import com.torritix.beethoven.config.preference.SettingPreferences;
import com.torritix.beethoven.config.preference.UserInfoPreferences;
import com.torritix.beethoven.login.LoginActivity;
import com.torritix.beethoven.main.activity.AboutActivity;
import com.torritix.beethoven.main.activity.MainActivity;
import com.torritix.beethoven.main.activity.NoDisturbActivity;
import com.torritix.beethoven.main.activity.SettingsActivity;
import com.torritix.beethoven.main.activity.UpdatePasswordActivity;
import com.torritix.beethoven.main.model.SettingTemplate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

/**
 * Jobs 11 and 12: the settings screen's rows and logout, and changing the password.
 */
public class SettingsTest extends AppTestCase {

    /**
     * Set before each test by openSettings; both helpers and the tests read it.
     */
    private SettingsActivity activity;

    @Before
    public void openSettings() {
        loginAs("zhangwei", "123456");
        activity = launch(SettingsActivity.class);
    }

    /** Clicks the row with that title and returns its view. */
    private View row(String title) {
        ListView list = activity.findViewById(R.id.settings_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SettingTemplate && title.equals(((SettingTemplate) item).getTitle())) {
                // getChildAt indexes only the views on screen, so the adapter position is offset
                // by the first visible position.
                View view = list.getChildAt(i - list.getFirstVisiblePosition());
                list.performItemClick(view, i, i);
                return view;
            }
        }
        // A missing title fails the test instead of returning null.
        throw new AssertionError("no row " + title);
    }

    /** Follows "quitApp" to the main screen, which logs out and goes to the login screen. */
    private void assertLoggedOut(Activity from) {
        // Logout goes through the main screen with quitApp set, not straight to login.
        Intent quit = waitForStart(from, MainActivity.class);
        assertTrue(quit.getBooleanExtra("quitApp", false));
        // It finishes in onCreate, where Android stops: no start, so no tabs that load.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, quit).create();
        // The main screen must start login and clear the stored login state.
        waitForStart(main.get(), LoginActivity.class);
        main.destroy();
        assertFalse(UserInfoPreferences.isLogin());
    }

    @Test
    public void notificationToggleAndNoDisturbAreSaved() {
        // Notifications start on; tapping the row's switch turns them off and saves the change at
        // once.
        assertTrue(SettingPreferences.getNotificationToggle());
        row(string(R.string.msg_notice)).findViewById(R.id.swich_toggle).performClick();
        assertFalse(SettingPreferences.getNotificationToggle());

        row(string(R.string.no_disturb));
        // The shadow records the request started for a result, and the test hands the no-disturb
        // screen's result back to settings itself.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        NoDisturbActivity noDisturb = launch(NoDisturbActivity.class, intent);
        noDisturb.findViewById(R.id.no_disturb_toggle).performClick();
        shadowOf(activity).receiveResult(intent, shadowOf(noDisturb).getResultCode(), shadowOf(noDisturb).getResultIntent());

        assertTrue(SettingPreferences.getStatusConfig().downTimeToggle);
        ListView list = activity.findViewById(R.id.settings_listview);
        // Position 2 is the no-disturb row; its detail now shows the saved time range.
        SettingTemplate item = (SettingTemplate) list.getAdapter().getItem(2);
        assertEquals("22:00到08:00", item.getDetail());

        // The list is drawn again: the switch shows OFF, so a tap turns notifications back on.
        idle(100);
        row(string(R.string.msg_notice)).findViewById(R.id.swich_toggle).performClick();
        assertTrue(SettingPreferences.getNotificationToggle());
    }

    @Test
    public void todaysLogIsUploadedAndItsUrlCopied() throws Exception {
        row("上传日志");
        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor("the log URL", new Condition() {
            @Override
            public boolean holds() {
                return clipboard.getText() != null;
            }
        });
        // The clipboard holds the uploaded log's URL; the \A delimiter matches only at the start
        // of the input, so next() returns the whole file.
        try (Scanner in = new Scanner(new URL(clipboard.getText().toString()).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("login success"));
        }
    }

    @Test
    public void clearHistoryAboutAndLogout() {
        row(string(R.string.about_clear_msg_history));
        // Clearing history toasts at once, with no wait.
        assertEquals(string(R.string.clear_msg_history_success), ShadowToast.getTextOfLatestToast());

        row(string(R.string.setting_about));
        AboutActivity about = launch(AboutActivity.class, waitForStart(activity, AboutActivity.class));
        // The about screen formats the version into its label.
        assertEquals(string(R.string.about_version, "1.0.0"), ((TextView) about.findViewById(R.id.version)).getText().toString());

        click(activity, R.id.settings_button_logout);
        assertLoggedOut(activity);
    }

    @Test
    public void aTapOnTheFooterBesideLogoutDoesNothing() {
        ListView list = activity.findViewById(R.id.settings_listview);
        // The last adapter position is the footer next to logout; tapping it must neither finish
        // the screen nor start another.
        int footer = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getChildAt(footer - list.getFirstVisiblePosition()), footer, footer);
        assertFalse(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSeparatorsViewReusedForARowGetsTheRowsHeightBack() {
        ListView list = activity.findViewById(R.id.settings_listview);
        // The list wraps its adapter to hold the footer, so the settings adapter is unwrapped to
        // call getView directly.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int seperator = 0;
        // Walks the positions to the first separator item.
        while (((SettingTemplate) adapter.getItem(seperator)).getType() != SettingTemplate.ItemType.Seperator) {
            seperator++;
        }
        // As in a scroll: the separator's view comes back for the row after it.
        View view = adapter.getView(seperator + 1, adapter.getView(seperator, null, list), list);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.getLayoutParams().height);
    }

    @Test
    public void changedPasswordLogsOutAndIsTheNewOne() {
        row(string(R.string.update_password));
        UpdatePasswordActivity update = launch(UpdatePasswordActivity.class, waitForStart(activity, UpdatePasswordActivity.class));
        // A wrong old password is refused with the update-failed toast and leaves the user logged
        // in.
        type(update, R.id.input_password_old, "654321");
        type(update, R.id.input_password_new, "newpass1");
        type(update, R.id.input_password_new_repeat, "newpass1");
        click(update, R.id.btn_submit);
        waitForToast(string(R.string.msg_update_fail, 524));

        // The new passwords are still filled in, so only the old one is corrected before
        // submitting again.
        type(update, R.id.input_password_old, "123456");
        click(update, R.id.btn_submit);
        assertLoggedOut(update);
        // Logs in with the new password, which shows the change was stored.
        loginAs("zhangwei", "newpass1");
    }
}
