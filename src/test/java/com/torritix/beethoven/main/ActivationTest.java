/*
 * Logs in with an account that is not activated, follows the started intent to the activation
 * screen, and fills the name, sex and phone there. It then types the SMS code the test servers
 * recorded and expects a success toast and the main screen.
 */
package com.torritix.beethoven.main;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.torritix.beethoven.AppTestCase;
import com.torritix.beethoven.R;
import com.torritix.beethoven.login.LoginActivity;
import com.torritix.beethoven.main.activity.CompletingInfoActivity;
import com.torritix.beethoven.main.activity.MainActivity;

import org.junit.Test;

/**
 * Job 5: an account that isn't activated is activated with name, sex, phone and SMS code, and is
 * then logged in.
 */
public class ActivationTest extends AppTestCase {

    @Test
    public void activationLogsIn() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.edit_login_account, "liuyang");
        type(login, R.id.edit_login_password, "123456");
        click(login, R.id.btn_login);
        // The activation screen gets the intent that login started, so it receives the account and
        // password extras.
        final CompletingInfoActivity activity = launch(CompletingInfoActivity.class, waitForStart(login, CompletingInfoActivity.class));

        type(activity, R.id.text_name, "刘洋");
        click(activity, R.id.radio_male);
        type(activity, R.id.edit_phone, "13800000003");
        click(activity, R.id.btn_get_valid_code);
        // Waits for the order field to fill, which shows the code request was answered and a code
        // exists to read.
        waitFor("the SMS order", new Condition() {
            @Override
            public boolean holds() {
                return ((TextView) activity.findViewById(R.id.edit_valid_order)).length() > 0;
            }
        });
        type(activity, R.id.edit_valid_code, servers.smsCode("13800000003"));
        // Submit is enabled once every field is filled.
        assertTrue(activity.findViewById(R.id.btn_submit).isEnabled());
        click(activity, R.id.btn_submit);

        waitForToast(string(R.string.active_success));
        waitForStart(activity, MainActivity.class);
    }
}
