/*
 * Edits the do-not-disturb switch and its start and end times. The caller passes the current
 * notification config; onCreate reads it and falls back to defaults for any missing part. The
 * toggle listener and the time picker both change the fields and then call update. update redraws
 * the views and sets RESULT_OK with the three public extras. onCreate also calls update, so a
 * result is set even when the user leaves without changing anything.
 */
package com.torritix.beethoven.main.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torritix.beethoven.R;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.widget.SwitchButton;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 免打扰：开关与起止时间（HH:mm），每次修改即设为返回结果
 */
public class NoDisturbActivity extends UI implements View.OnClickListener {

    private static final String EXTRA_CONFIG = "EXTRA_CONFIG";
    private static final String EXTRA_CURRENT = "EXTRA_CURRENT";
    /**
     * Public keys that the caller reads from the result intent.
     */
    public static final String EXTRA_ISCHECKED = "EXTRA_ISCHECKED";
    public static final String EXTRA_START_TIME = "EXTRA_START_TIME";
    public static final String EXTRA_END_TIME = "EXTRA_END_TIME";

    /**
     * Used when the config or its time is null; the values are in the HH:mm form that onClick
     * splits.
     */
    private static final String DEFAULT_START = "22:00";
    private static final String DEFAULT_END = "08:00";

    private boolean checked;
    private String startTime;
    private String endTime;

    private View timeLayout;
    private TextView startText;
    private TextView endText;

    public static void startActivityForResult(Activity activity, StatusBarNotificationConfig config, String currentText, int requestCode) {
        Intent intent = new Intent(activity, NoDisturbActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        intent.putExtra(EXTRA_CURRENT, currentText);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_disturb);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.no_disturb;
        setToolBar(R.id.toolbar, options);

        StatusBarNotificationConfig config = (StatusBarNotificationConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        // A missing config counts as switched off.
        checked = config != null && config.downTimeToggle;
        startTime = config != null && config.downTimeBegin != null ? config.downTimeBegin : DEFAULT_START;
        endTime = config != null && config.downTimeEnd != null ? config.downTimeEnd : DEFAULT_END;

        SwitchButton toggle = findView(R.id.no_disturb_toggle);
        timeLayout = findView(R.id.time_layout);
        startText = findView(R.id.start_time_value);
        endText = findView(R.id.end_time_value);
        toggle.setCheck(checked);
        toggle.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                checked = checkState;
                update();
            }
        });
        findView(R.id.start_time_layout).setOnClickListener(this);
        findView(R.id.end_time_layout).setOnClickListener(this);
        // The first call fills the views and sets the starting values as the result.
        update();
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the start row edits the end time.
        final boolean start = v.getId() == R.id.start_time_layout;
        // Splits on ':', so "22:00" becomes hour 22 and minute 0. Values must have this form,
        // otherwise the index or parseInt throws.
        String[] time = (start ? startTime : endTime).split(":");
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Pads both parts to two digits, for example 7 and 5 give "07:05", keeping the
                // form that onClick parses.
                String value = String.format("%02d:%02d", hourOfDay, minute);
                if (start) {
                    startTime = value;
                } else {
                    endTime = value;
                }
                update();
            }
        }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true).show();
    }

    private void update() {
        // When the switch is off the time rows are hidden, but both times are still kept and
        // returned.
        timeLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
        startText.setText(startTime);
        endText.setText(endTime);
        Intent data = new Intent();
        data.putExtra(EXTRA_ISCHECKED, checked);
        data.putExtra(EXTRA_START_TIME, startTime);
        data.putExtra(EXTRA_END_TIME, endTime);
        // Each call replaces the previous result, so the latest state is what the caller receives.
        setResult(RESULT_OK, data);
    }
}
