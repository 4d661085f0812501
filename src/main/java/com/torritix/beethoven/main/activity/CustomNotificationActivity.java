/*
 * Lets the user type an account and some text, then sends the text to that account as a one-to-one
 * custom notification and reports the outcome in a toast.
 */
package com.torritix.beethoven.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torritix.beethoven.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

/**
 * 向某个账号发送自定义通知
 */
public class CustomNotificationActivity extends UI implements View.OnClickListener {

    private EditText accountEdit;
    private EditText contentEdit;

    /**
     * Starts from any context. A non-Activity context may need FLAG_ACTIVITY_NEW_TASK, which is
     * not added here.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, CustomNotificationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_notification);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.custom_notification;
        setToolBar(R.id.toolbar, options);
        accountEdit = findView(R.id.edit_account);
        contentEdit = findView(R.id.edit_content);
        // This activity handles the send button itself.
        findView(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are trimmed, so input of only spaces counts as empty.
        String account = accountEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // Nothing is sent and no message is shown when either field is empty.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(content)) {
            return;
        }
        CustomNotification notification = new CustomNotification();
        // The sender is the account currently signed in to the UI kit.
        notification.setFromAccount(NimUIKit.getAccount());
        notification.setSessionId(account);
        // P2P makes the session id the receiving account.
        notification.setSessionType(SessionTypeEnum.P2P);
        notification.setContent(content);
        NIMClient.getService(MsgService.class).sendCustomNotification(notification).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // Any code other than 200 shows the same failure message, without the code.
                CommonToast.show(getString(code == 200 ? R.string.send_success : R.string.send_fail));
            }
        });
    }
}
