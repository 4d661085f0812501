/*
 * Lets the user change the account password. Three inputs are checked locally, then the old and
 * new passwords are posted to a server URL under a request tag. On success the app starts
 * MainActivity with quitApp set and this screen finishes; on failure the HTTP status is shown when
 * there is one. The tag lets onDestroy cancel the request.
 */
package com.torritix.beethoven.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.torritix.beethoven.R;
import com.torritix.beethoven.constant.url.Internal;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.net.HttpRequestUtil;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdatePasswordActivity extends UI {

    /**
     * Tag attached to the POST in submit and used by onDestroy to cancel it.
     */
    private final String HTTP_TAG = "updatePassword";
    // view
    private EditText passwordText;
    private EditText newPasswordText;
    private EditText newPasswordRepeatText;
    private TextView submitBtn;

    /**
     * Static launcher that needs no extras.
     */
    public static final void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UpdatePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.update_password;
        setToolBar(R.id.toolbar, options);

        findViews();
    }

    private void findViews() {
        submitBtn = findView(R.id.btn_submit);
        passwordText = findView(R.id.input_password_old);
        newPasswordText = findView(R.id.input_password_new);
        newPasswordRepeatText = findView(R.id.input_password_new_repeat);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Both values are trimmed, matching the trimmed checks in valid, so surrounding spaces are
     * neither counted nor sent.
     */
    private void submit() {
        if (valid()) {
            DialogMaker.showProgressDialog(UpdatePasswordActivity.this, getString(R.string.submiting), false);
            Map<String, String> params = new HashMap<>();
            params.put("oldPassword", passwordText.getText().toString().trim());
            params.put("password", newPasswordText.getText().toString().trim());
            HttpRequestUtil.getInstance().doPost(Internal.UpdatePassword.getUrl(), params, new HttpRequestCallback() {
                @Override
                public void onSuccess(Object obj) {
                    DialogMaker.dismissProgressDialog();
                    Intent extra = new Intent();
                    extra.putExtra("quitApp", true);
                    MainActivity.start(UpdatePasswordActivity.this, extra);
                    UpdatePasswordActivity.this.finish();
                }

                @Override
                public void onFail(VolleyError error) {
                    // An error with no network response shows no message. The dialog is dismissed
                    // in both cases.
                    if (error.networkResponse!=null) {
                        CommonToast.showLong(getString(R.string.msg_update_fail, error.networkResponse.statusCode));
                    }
                    DialogMaker.dismissProgressDialog();
                }
            }, HTTP_TAG);
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: network
     * available, old password at least 6 characters after trimming, new password at least 6, and
     * the repeat equal to the new one. For example, "abc12" fails on length 5.
     */
    private boolean valid() {
        if (!NetworkUtil.isNetAvailable(UpdatePasswordActivity.this)) {
            CommonToast.show(R.string.network_is_not_available);
            return false;
        }
        if (passwordText.getText().toString().trim().length() < 6) {
            CommonToast.show(R.string.password_old_tip);
            return false;
        }
        if (newPasswordText.getText().toString().trim().length() < 6) {
            CommonToast.show(R.string.password_new_tip);
            return false;
        }
        if (!newPasswordRepeatText.getText().toString().trim().equals(newPasswordText.getText().toString().trim())) {
            CommonToast.show(R.string.register_password_repeat_tip);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests sent under HTTP_TAG when the screen is destroyed.
        HttpRequestUtil.getInstance().cancel(HTTP_TAG);
    }
}
