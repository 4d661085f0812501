/*
 * Drives the login screen through the helpers inherited from AppTestCase, which launch activities,
 * type into and click views, and wait for toasts, dialogs or started activities while the test
 * servers answer. Each test runs one flow end to end: the launcher's routing before and after a
 * login, the checks made before any request, the server's failure answers, activation, being
 * kicked out by a login elsewhere, registering, and resetting a forgotten password. The reset
 * flows read the SMS code the test servers recorded for the phone number.
 */
package com.torritix.beethoven.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.torritix.beethoven.AppTestCase;
import com.torritix.beethoven.R;
import com.torritix.beethoven.main.activity.CompletingInfoActivity;
import com.torritix.beethoven.main.activity.MainActivity;
import com.torritix.beethoven.teacher.main.activity.TeacherWelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1-4: the start, log in (with its error answers and the kicked-out notice), register and
 * forgot password, all on the login screen.
 */
public class LoginTest extends AppTestCase {

    /**
     * Fills the account and password on a newly launched screen and taps login without waiting, so
     * each caller waits for the toast or the started activity it expects.
     */
    private LoginActivity login(String account, String password) {
        LoginActivity activity = launch(LoginActivity.class);
        type(activity, R.id.edit_login_account, account);
        type(activity, R.id.edit_login_password, password);
        click(activity, R.id.btn_login);
        return activity;
    }

    @Test
    public void launcherGoesToLoginThenToMainOnceLoggedIn() {
        // Before any login, the launcher screen hands over to the login screen.
        TeacherWelcomeActivity welcome = launch(TeacherWelcomeActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());

        // A successful login starts the main screen and finishes the login screen, and the next
        // launcher start goes straight to main, so the logged-in state outlives the activity.
        LoginActivity activity = login("zhangwei", "123456");
        waitForStart(activity, MainActivity.class);
        assertTrue(activity.isFinishing());

        welcome = launch(TeacherWelcomeActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        // The toast is read at once with no wait, so both empty-field checks must happen on the
        // device before any request is sent.
        login("", "123456");
        assertEquals(string(R.string.account_empty_tip), ShadowToast.getTextOfLatestToast());
        login("zhangwei", "");
        assertEquals(string(R.string.password_empty_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownAccountAndWrongPasswordAreToldApart() {
        // An unknown account and a wrong password for a known one end in different toasts, each
        // only after the server answers.
        login("nobody", "123456");
        waitForToast(string(R.string.login_fail_not_exist));
        login("zhangwei", "654321");
        waitForToast(string(R.string.login_failed));
    }

    @Test
    public void notActivatedAccountGoesToActivation() {
        // This account logs in but is not activated, so its credentials travel to the activation
        // screen as extras.
        LoginActivity activity = login("liuyang", "123456");
        Intent intent = waitForStart(activity, CompletingInfoActivity.class);
        assertEquals("liuyang", intent.getStringExtra("account"));
        assertEquals("123456", intent.getStringExtra("password"));
    }

    @Test
    public void loginElsewhereKicksOutWithANotice() throws Exception {
        waitForStart(login("zhangwei", "123456"), MainActivity.class);
        MainActivity main = launch(MainActivity.class);

        // A second IM login for the same account, posted to the test server, makes the main screen
        // go back to login with the KICK_OUT flag set.
        postJson("im/login", "{\"account\":\"t_zhangwei\",\"token\":\"im-zhangwei-2024\",\"clientType\":16}");
        Intent intent = waitForStart(main, LoginActivity.class);
        assertTrue(intent.getBooleanExtra(LoginActivity.KICK_OUT, false));

        // Launching login with that intent shows the kick-out dialog, whose message is formatted
        // with the other client's name.
        launch(LoginActivity.class, intent);
        TextView message = latestDialog().findViewById(com.netease.nim.uikit.R.id.easy_dialog_message_text_view);
        assertEquals(string(R.string.kickout_content, "网页端"), message.getText().toString());
    }

    @Test
    public void registerFillsTheLoginFields() {
        LoginActivity activity = launch(LoginActivity.class);
        click(activity, R.id.link_register);
        type(activity, R.id.edit_register_account, "teacher_new");
        type(activity, R.id.edit_new_password, "abc123");
        type(activity, R.id.edit_new_password_repeat, "abc123");
        // Submit stays disabled until the agreement checkbox is ticked, even with every field
        // filled.
        assertFalse(activity.findViewById(R.id.btn_submit).isEnabled());
        click(activity, R.id.checkbox);
        assertTrue(activity.findViewById(R.id.btn_submit).isEnabled());
        click(activity, R.id.btn_submit);

        // On success the form switches back to login and carries the new account and password
        // over.
        waitForToast(string(R.string.register_success));
        assertTrue(activity.findViewById(R.id.login_layout).isShown());
        assertEquals("teacher_new", ((TextView) activity.findViewById(R.id.edit_login_account)).getText().toString());
        assertEquals("abc123", ((TextView) activity.findViewById(R.id.edit_login_password)).getText().toString());

        // The box is cleared after registering; forgot password has no box and can still submit.
        click(activity, R.id.link_forget_password);
        assertTrue(activity.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void registerCancelledInTheBackgroundLeavesNoProgressDialog() {
        // A controller is used instead of launch so the lifecycle can be driven by hand.
        ActivityController<LoginActivity> controller = controller(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        LoginActivity activity = controller.get();
        click(activity, R.id.link_register);
        type(activity, R.id.edit_register_account, "teacher_new");
        type(activity, R.id.edit_new_password, "abc123");
        type(activity, R.id.edit_new_password_repeat, "abc123");
        click(activity, R.id.checkbox);
        // Sent to the background at once, before the answer is delivered.
        activity.findViewById(R.id.btn_submit).performClick();
        // The answer is delivered while the screen is stopped; after restarting, no progress
        // dialog may still be showing.
        controller.pause().stop();
        idle(500);
        controller.restart().resume();
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void registerChecksTheAccountAndThePasswords() {
        LoginActivity activity = launch(LoginActivity.class);
        click(activity, R.id.link_register);
        // This account starts with a digit and fails the account check on the device, so the toast
        // is read with no wait.
        type(activity, R.id.edit_register_account, "1abc");
        type(activity, R.id.edit_new_password, "abc123");
        type(activity, R.id.edit_new_password_repeat, "abc123");
        click(activity, R.id.checkbox);
        click(activity, R.id.btn_submit);
        assertEquals(string(R.string.account_invalid_tip), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.edit_register_account, "teacher_new");
        // With a valid account, the next check compares the two passwords, which here differ in
        // their last character.
        type(activity, R.id.edit_new_password_repeat, "abc124");
        click(activity, R.id.btn_submit);
        assertEquals(string(R.string.register_password_repeat_tip), ShadowToast.getTextOfLatestToast());
    }

    /** Forgot password up to the code: the SMS is requested and the new password typed; returns the code sent. */
    private String resetUpToTheCode(final LoginActivity activity) {
        click(activity, R.id.link_forget_password);
        type(activity, R.id.edit_phone, "13800000001");
        click(activity, R.id.btn_get_valid_code);
        // The SMS order field fills once the code request is answered, which is the sign that a
        // code has been sent.
        waitFor("the SMS order", new Condition() {
            @Override
            public boolean holds() {
                return ((TextView) activity.findViewById(R.id.edit_valid_order)).length() > 0;
            }
        });
        type(activity, R.id.edit_register_account, "zhangwei");
        type(activity, R.id.edit_new_password, "newpass1");
        type(activity, R.id.edit_new_password_repeat, "newpass1");
        // The test servers keep the code sent to each number, so the test types the real code.
        String code = servers.smsCode("13800000001");
        assertNotNull(code);
        return code;
    }

    @Test
    public void forgotPasswordResetsWithTheSmsCodeAndLogsIn() {
        LoginActivity activity = launch(LoginActivity.class);
        type(activity, R.id.edit_valid_code, resetUpToTheCode(activity));
        click(activity, R.id.btn_submit);

        waitForToast(string(R.string.reset_success));
        waitForStart(activity, MainActivity.class);
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        LoginActivity activity = launch(LoginActivity.class);
        String code = resetUpToTheCode(activity);
        // Picks a six-digit code that differs from the one sent: if the sent code is all zeros,
        // ones are typed instead.
        type(activity, R.id.edit_valid_code, code.equals("000000") ? "111111" : "000000");
        click(activity, R.id.btn_submit);
        // The app has no code to compare: the server checks it and refuses.
        waitForToast(string(R.string.reset_failed, "400"));
    }
}
