/*
 * Shows a toolbar and a single switch tied to the AVChatManager speaker setting: the switch starts
 * from the current speaker state and each change is applied to the manager at once, with nothing
 * saved by the activity itself.
 */
package com.torritix.beethoven.avchat.activity;

import android.os.Bundle;
import android.view.View;

import com.torritix.beethoven.R;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.widget.SwitchButton;
import com.netease.nimlib.sdk.avchat.AVChatManager;

/**
 * 音视频设置：扬声器开关
 */
public class AVChatSettingsActivity extends UI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avchat_settings);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.avchat_settings;
        setToolBar(R.id.toolbar, options);
        SwitchButton speaker = findView(R.id.speaker_toggle);
        // Read from the manager on each creation, so the switch reflects a change made elsewhere
        // during a call.
        speaker.setCheck(AVChatManager.getInstance().speakerEnabled());
        speaker.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                AVChatManager.getInstance().setSpeaker(checkState);
            }
        });
    }
}
