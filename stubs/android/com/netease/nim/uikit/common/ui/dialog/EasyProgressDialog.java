/* Stand-in for the NIM UIKit's EasyProgressDialog: a spinner with a message line. */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.R;

public class EasyProgressDialog extends Dialog {
    private final TextView messageView;

    public EasyProgressDialog(Context context, String message) {
        super(context, R.style.easy_dialog_style);
        setContentView(R.layout.nim_easy_progress_dialog);
        messageView = (TextView) findViewById(R.id.easy_progress_dialog_message);
        setMessage(message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
