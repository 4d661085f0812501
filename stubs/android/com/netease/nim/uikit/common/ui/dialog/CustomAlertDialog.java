/* Stand-in for the NIM UIKit's CustomAlertDialog: a titled list of tappable items; a tap closes
 * the dialog and runs the item's listener. */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class CustomAlertDialog extends Dialog {

    public interface onSeparateItemClickListener {
        void onClick();
    }

    private final TextView titleView;
    private final LinearLayout itemsLayout;

    public CustomAlertDialog(Context context) {
        super(context, R.style.easy_dialog_style);
        setContentView(R.layout.nim_custom_alert_dialog);
        View root = findViewById(R.id.easy_alert_dialog_layout);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.width = ScreenUtil.getDialogWidth();
        root.setLayoutParams(params);
        titleView = (TextView) findViewById(R.id.easy_dialog_title_text_view);
        itemsLayout = (LinearLayout) findViewById(R.id.custom_dialog_items);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setTitle(int titleResId) {
        if (titleResId == 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(titleResId);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void addItem(String text, final onSeparateItemClickListener listener) {
        Context context = getContext();
        if (itemsLayout.getChildCount() > 0) {
            View line = new View(context);
            line.setBackgroundResource(R.color.color_split_line_d9d9d9);
            itemsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.nim_split_line_height)));
        }
        TextView item = new TextView(context);
        item.setText(text);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(context.getResources().getColor(R.color.color_black_333333));
        int padding = context.getResources().getDimensionPixelSize(R.dimen.nim_dialog_padding);
        item.setPadding(padding, 0, padding, 0);
        item.setBackgroundResource(R.drawable.nim_semitransparency_selector);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        itemsLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.nim_dialog_item_height)));
    }
}
