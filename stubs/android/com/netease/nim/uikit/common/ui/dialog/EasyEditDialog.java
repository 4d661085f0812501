/* Stand-in for the NIM UIKit's EasyEditDialog: a title, one text field and OK/Cancel. */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class EasyEditDialog extends Dialog {
    private final TextView titleView;
    private final EditText editText;
    private final Button positiveBtn;
    private View.OnClickListener positiveListener;

    public EasyEditDialog(Context context) {
        super(context, R.style.easy_dialog_style);
        setContentView(R.layout.nim_easy_edit_dialog);
        View root = findViewById(R.id.easy_alert_dialog_layout);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.width = ScreenUtil.getDialogWidth();
        root.setLayoutParams(params);
        titleView = (TextView) findViewById(R.id.easy_dialog_title_text_view);
        editText = (EditText) findViewById(R.id.easy_dialog_edit_text);
        positiveBtn = (Button) findViewById(R.id.easy_dialog_positive_btn);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });
        findViewById(R.id.easy_dialog_negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void setEditTextMaxLength(int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setEditText(String text) {
        editText.setText(text);
        if (text != null) {
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * The OK button (text strRes) dismisses the dialog, then calls the listener. A later call
     * replaces the listener.
     */
    public void addPositiveButtonListener(int strRes, View.OnClickListener listener) {
        positiveBtn.setText(strRes);
        positiveListener = listener;
    }

    /**
     * The entered text, trimmed.
     */
    public String getEditMessage() {
        return editText.getText().toString().trim();
    }
}
