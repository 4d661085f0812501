/*
 * Drives the teacher profile screen after a login and launch that run before each test. It edits
 * fields through the screen's dialogs and waits for each new value to appear in its row. Every row
 * is read through its shared value text view, so each check compares the displayed string. The
 * avatar test feeds a picked file back as an activity result and then polls the user cache until
 * the stored avatar URL changes. Waiting, rather than asserting at once, is needed because each
 * edit goes through a posted request and a reload before the row updates.
 */
package com.torritix.beethoven.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.torritix.beethoven.AppTestCase;
import com.torritix.beethoven.R;
import com.torritix.beethoven.contact.activity.UserProfileSettingActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job 8: the profile shows the teacher's data and each edit is posted to the backend and shows
 * after the reload.
 */
public class ProfileTest extends AppTestCase {

    private UserProfileSettingActivity activity;

    /**
     * Waiting for the nick row's value makes sure the profile has loaded before any test reads or
     * edits rows.
     */
    @Before
    public void openProfile() {
        loginAs("zhangwei", "123456");
        activity = launch(UserProfileSettingActivity.class);
        waitForValue(R.id.nick_layout, "张伟");
    }

    /**
     * Each profile row is a layout holding a child with id value, and this returns that child's
     * text. A row without such a child throws instead of returning.
     */
    private String value(int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.value)).getText().toString();
    }

    /**
     * Polls through waitFor instead of asserting once, because the value only changes after the
     * request and the reload finish. The description names the expected text so a timeout says
     * what was missing.
     */
    private void waitForValue(final int rowId, final String expected) {
        waitFor(expected + " in the profile", new Condition() {
            @Override
            public boolean holds() {
                return expected.equals(value(rowId));
            }
        });
    }

    private void clickDialogButton(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** Clicks the item of the latest list dialog that shows the text. */
    private void chooseItem(String text) {
        // Only direct children of the item container are checked, so an item nested deeper would
        // not be found and the AssertionError below would fire.
        ViewGroup items = latestDialog().findViewById(com.netease.nim.uikit.R.id.custom_dialog_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof TextView && text.equals(((TextView) item).getText().toString())) {
                item.performClick();
                return;
            }
        }
        // Reached when no direct child shows exactly the given text, since the match is
        // whole-string and case-sensitive.
        throw new AssertionError("no item " + text);
    }

    @Test
    public void eachEditIsPostedAndShowsAfterTheReload() {
        assertTrue(activity.findViewById(R.id.teach_age_layout).isShown());
        // The starting teaching age is 8, formatted through label_year, so the check follows the
        // resource's own format.
        assertEquals(string(R.string.label_year, 8), value(R.id.teach_age_layout));

        click(activity, R.id.nick_layout);
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(com.netease.nim.uikit.R.id.easy_dialog_edit_text)).setText("张伟明");
        clickDialogButton(dialog, com.netease.nim.uikit.R.id.easy_dialog_positive_btn);
        waitForValue(R.id.nick_layout, "张伟明");

        click(activity, R.id.gender_layout);
        // Index 2 of the gender array is chosen. The same string both picks the item and checks
        // the row, so the test does not depend on its wording.
        String female = activity.getResources().getStringArray(R.array.gender)[2];
        chooseItem(female);
        waitForValue(R.id.gender_layout, female);

        click(activity, R.id.teach_age_layout);
        dialog = latestDialog();
        ((NumberPicker) dialog.findViewById(com.netease.nim.uikit.R.id.easy_dialog_picker)).setValue(12);
        // The picker was set to 12, so after confirming, the row must read label_year formatted
        // with 12.
        clickDialogButton(dialog, com.netease.nim.uikit.R.id.easy_dialog_positive_btn);
        waitForValue(R.id.teach_age_layout, string(R.string.label_year, 12));

        click(activity, R.id.birth_layout);
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // DatePicker months are 0-based, so month 4 is May, and the row shows 1986-05-20 with a
        // two-digit month and day.
        picker.updateDate(1986, 4, 20);
        // This is confirmed through the dialog's own positive button rather than a custom id,
        // because DatePickerDialog is a platform dialog.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForValue(R.id.birth_layout, "1986-05-20");

        click(activity, R.id.description_layout);
        dialog = latestDialog();
        ((EditText) dialog.findViewById(com.netease.nim.uikit.R.id.easy_dialog_edit_text)).setText("数学老师");
        clickDialogButton(dialog, com.netease.nim.uikit.R.id.easy_dialog_positive_btn);
        waitForValue(R.id.description_layout, "数学老师");
    }

    @Test
    public void pickedAvatarIsUploadedAndBecomesTheProfileAvatar() throws Exception {
        click(activity, R.id.head_layout);
        chooseItem(activity.getString(com.netease.nim.uikit.R.string.nim_choose_from_album));
        // Captures the intent started for a result by the album choice, so the answer can be sent
        // back to that same request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;

        // Four fixed bytes are written to a temporary file, and its path is returned as the picked
        // image.
        File image = File.createTempFile("avatar", ".jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // The path goes under the file_path extra, and RESULT_OK makes the screen go on to the
        // upload.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("file_path", image.getPath()));
        waitFor("the uploaded avatar", new Condition() {
            @Override
            public boolean holds() {
                String avatar = NimUserInfoCache.getInstance().getUserInfo(NimUIKit.getAccount()).getAvatar();
                // The avatar counts as uploaded once the cached user info holds a URL containing
                // /im/nos/. A null means the cache has no avatar yet.
                return avatar != null && avatar.contains("/im/nos/");
            }
        });
    }
}
