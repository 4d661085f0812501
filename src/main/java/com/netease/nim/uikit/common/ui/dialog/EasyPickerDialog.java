/*
 * Shows a dialog with a title, a NumberPicker, a label and positive and negative buttons. Setters
 * store their values in fields, and onCreate inflates mResourceId, finds the views and pushes the
 * stored values into them. setTitle, setLabel and setValue also update their view directly once
 * onCreate has run, but the picker's min and max are applied only in onCreate. Both buttons hide
 * the soft keyboard on the host Activity, dismiss the dialog, then call the caller's listener.
 * getValue reads the picker itself, so it needs onCreate to have run.
 */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.lang.reflect.Field;

/**
 * easy_alert_dialog_with_picker
 */
public class EasyPickerDialog extends Dialog {
    private TextView mTitleTextView;
    private TextView mLabelTextView;
    private NumberPicker mPicker;
    private int minValue;
    private int value;
    private int maxValue;

    private Button mPositiveBtn;
    private Button mNegativeBtn;

    private String mTitle;
    private String mLabel;
    /**
     * A resource id of 0 for either button leaves the text the layout already gives that button.
     */
    private int mPositiveBtnStrResId = R.string.ok; // 默认
    private int mNegativeBtnStrResId = R.string.cancel;

    private View.OnClickListener mPositiveBtnListener;
    private View.OnClickListener mNegativeBtnListener;

    private final Context context;

    /**
     * onCreate calls setContentView with this id, so when the constructor got -1, setResourceId
     * must be called before the dialog is shown.
     */
    private int mResourceId;

    public int getResourceId() {
        return mResourceId;
    }


    public void setResourceId(int mResourceId) {
        this.mResourceId = mResourceId;
    }

    public EasyPickerDialog(Context context) {
        this(context, R.style.easy_dialog_style);
    }

    public EasyPickerDialog(Context context, int theme) {
        this(context, R.layout.nim_easy_alert_dialog_with_picker, theme);
    }

    /**
     * Any resourceId except -1 is inflated here and remembered for onCreate.
     */
    public EasyPickerDialog(Context context, int resourceId, int theme) {
        super(context, theme);
        this.context = context;
        // -1 means no layout is set here
        if (-1 != resourceId) {
            setContentView(resourceId);
            this.mResourceId = resourceId;
        }

        // The window fills the screen in both directions; the visible box is then narrowed in
        // onCreate by setting the root layout to ScreenUtil's dialog width.
        WindowManager.LayoutParams Params = getWindow().getAttributes();
        Params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        Params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(Params);
    }


    /**
     * A null title is ignored and keeps the earlier one; before onCreate the title is only stored.
     */
    public void setTitle(String title) {
        if (title != null) {
            mTitle = title;
            if (mTitleTextView != null)
                mTitleTextView.setText(title);
        }
    }
    /**
     * A null label is ignored, as in setTitle.
     */
    public void setLabel(String label) {
        if (label != null) {
            mLabel = label;
            if (mLabelTextView != null)
                mLabelTextView.setText(label);
        }
    }

   
    /**
     * Stored only; the range reaches the picker in onCreate, so calling this or setMaxValue after
     * the dialog is shown has no effect.
     */
    public void setMinValue(int value) {
        this.minValue = value;

    }

    public void setValue(int value) {
        this.value = value;
        if (mPicker != null) {
            mPicker.setValue(value);
        }
    }

    public void setMaxValue(int value) {
        this.maxValue = value;
    }

    public void addPositiveButtonListener(View.OnClickListener positiveBtnListener) {
        this.mPositiveBtnListener = positiveBtnListener;
    }

    public void addPositiveButtonListener(int positiveBtnStrResId, View.OnClickListener positiveBtnListener) {
        this.mPositiveBtnStrResId = positiveBtnStrResId;
        this.mPositiveBtnListener = positiveBtnListener;
    }

    public void addNegativeButtonListener(View.OnClickListener negativeBtnListener) {
        this.mNegativeBtnListener = negativeBtnListener;
    }

    public void addNegativeButtonListener(int negativeBtnStrResId, View.OnClickListener negativeBtnListener) {
        this.mNegativeBtnStrResId = negativeBtnStrResId;
        this.mNegativeBtnListener = negativeBtnListener;
    }

    public Button getPositiveBtn() {
        return mPositiveBtn;
    }

    public Button getNegativeBtn() {
        return mNegativeBtn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set again here, so every view field is looked up afresh below rather than
        // relying on the constructor's inflation.
        setContentView(mResourceId);

        // A missing view id anywhere below throws, is caught and printed, and leaves the later
        // views unwired; for example, with no label view the buttons get no click handlers.
        try {
            LinearLayout root = findViewById(R.id.easy_alert_dialog_layout);
            ViewGroup.LayoutParams params = root.getLayoutParams();
            params.width = ScreenUtil.getDialogWidth();
            root.setLayoutParams(params);

            // title
            mTitleTextView = findViewById(R.id.easy_dialog_title_text_view);
            mTitleTextView.setText(mTitle);

            //pick
            mPicker = findViewById(R.id.easy_dialog_picker);
            setNumberPickerDividerHeight(mPicker);
            mPicker.setMaxValue(maxValue);
            mPicker.setMinValue(minValue);
            // The value is applied after the range, so it is checked against the new bounds.
            mPicker.setValue(value);

            //label
            mLabelTextView = findViewById(R.id.easy_dialog_label);
            mLabelTextView.setText(mLabel);

            // positive btn
            mPositiveBtn = findViewById(R.id.easy_dialog_positive_btn);
            if (mPositiveBtnStrResId != 0) {
                mPositiveBtn.setText(mPositiveBtnStrResId);
            }
            mPositiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Dismissing first means the listener runs with the dialog already closed;
                    // getValue still works because mPicker keeps its view.
                    dismiss();
                    if (mPositiveBtnListener != null)
                        mPositiveBtnListener.onClick(v);
                }
            });

            // negative btn
            mNegativeBtn = findViewById(R.id.easy_dialog_negative_btn);
            if (mNegativeBtnStrResId != 0) {
                mNegativeBtn.setText(mNegativeBtnStrResId);
            }
            mNegativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    dismiss();
                    if (mNegativeBtnListener != null)
                        mNegativeBtnListener.onClick(v);
                }
            });

            // The negative button and its divider are always shown, whatever the layout sets.
            mNegativeBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.easy_dialog_btn_divide_view).setVisibility(View.VISIBLE);


            // This replaces any dismiss listener set before the dialog was created with one that
            // does nothing.
            setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 使用反射方法设置numberPicker的分隔线高度
     */
    private void setNumberPickerDividerHeight(NumberPicker picker){
        // Scans NumberPicker's own declared fields for one with this exact name; if none matches,
        // the loop ends and the picker keeps its default divider.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        try {
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDividerHeight")) {
                    pf.setAccessible(true);
                    // The height comes from a dimension resource converted to whole pixels.
                    pf.set(picker, context.getResources().getDimensionPixelSize(R.dimen.height_line_bold));
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before onCreate mPicker is null, so this must only be called once the dialog has been shown.
     */
    public int getValue() {
        return mPicker.getValue();
    }


}
