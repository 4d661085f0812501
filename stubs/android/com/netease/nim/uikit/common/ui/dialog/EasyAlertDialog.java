/* Stand-in for the NIM UIKit's EasyAlertDialog: title, message and one or two buttons. */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class EasyAlertDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveBtn;
    private final Button negativeBtn;
    private final View divideView;

    public EasyAlertDialog(Context context) {
        super(context, R.style.easy_dialog_style);
        setContentView(R.layout.nim_easy_alert_dialog);
        View root = findViewById(R.id.easy_alert_dialog_layout);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.width = ScreenUtil.getDialogWidth();
        root.setLayoutParams(params);
        titleView = (TextView) findViewById(R.id.easy_dialog_title_text_view);
        messageView = (TextView) findViewById(R.id.easy_dialog_message_text_view);
        positiveBtn = (Button) findViewById(R.id.easy_dialog_positive_btn);
        negativeBtn = (Button) findViewById(R.id.easy_dialog_negative_btn);
        divideView = findViewById(R.id.easy_dialog_btn_divide_view);
        negativeBtn.setVisibility(View.GONE);
        divideView.setVisibility(View.GONE);
    }

    /**
     * A null or empty title hides the title line.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * The button dismisses the dialog, then calls the listener (which may be null).
     */
    public void addPositiveButton(CharSequence text, final View.OnClickListener listener) {
        positiveBtn.setText(text);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Shows the second button; it dismisses the dialog, then calls the listener.
     */
    public void addNegativeButton(CharSequence text, final View.OnClickListener listener) {
        negativeBtn.setVisibility(View.VISIBLE);
        divideView.setVisibility(View.VISIBLE);
        negativeBtn.setText(text);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
