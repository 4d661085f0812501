/*
 * Builds and runs the settings screen: a list of setting rows with a footer that holds a logout
 * button. Rows are built once from stored preferences in initData and initItems and shown through
 * a SettingsAdapter. Taps go to onListItemClick and toggles go to onSwitchChange, and both pick
 * the action from the row's integer id. Most toggle handlers first write the new value to
 * SettingPreferences and then push the changed status-bar notification config to the NIM client.
 * The no-disturb row opens NoDisturbActivity with request code 1, and onActivityResult applies the
 * result to the row detail, the preferences and the client.
 */
package com.torritix.beethoven.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.torritix.beethoven.R;
import com.torritix.beethoven.avchat.activity.AVChatSettingsActivity;
import com.torritix.beethoven.config.preference.SettingPreferences;
import com.torritix.beethoven.contact.activity.UserProfileSettingActivity;
import com.torritix.beethoven.main.adapter.SettingsAdapter;
import com.torritix.beethoven.main.model.SettingTemplate;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.settings.SettingsService;
import com.netease.nimlib.sdk.settings.SettingsServiceObserver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SettingsActivity extends UI implements SettingsAdapter.SwitchChangeListener {
    /**
     * Row ids are passed to the SettingTemplate factories and matched in the click and switch
     * handlers, so each row needs its own distinct value.
     */
    private static final int TAG_HEAD = 1;
    private static final int TAG_NOTICE = 2;
    private static final int TAG_NO_DISTURB = 3;
    private static final int TAG_CLEAR = 4;
    private static final int TAG_CUSTOM_NOTIFY = 5;
    private static final int TAG_ABOUT = 6;
    private static final int TAG_SPEAKER = 7;
    private static final int TAG_UPDATE_PASSWORD = 8;
    private static final int TAG_NRTC_SETTINGS = 9;
    private static final int TAG_MSG_IGNORE = 10;
    private static final int TAG_RING = 11;
    private static final int TAG_LED = 12;
    private static final int TAG_NOTICE_CONTENT = 13;
    private static final int TAG_CLEAR_INDEX = 18;
    private static final int TAG_MULTIPORT_PUSH = 19;
    private static final int TAG_UPLOAD_LOG = 20;
    ListView listView;
    SettingsAdapter adapter;
    private List<SettingTemplate> items = new ArrayList<SettingTemplate>();
    /**
     * Detail text of the no-disturb row: either "begin到end" or the setting_close string. It must
     * be set before initItems reads it.
     */
    private String noDisturbTime;
    /**
     * Kept so setNoDisturbTime can change this row's detail in place without rebuilding the list.
     */
    private SettingTemplate disturbItem;
    private SettingTemplate clearIndexItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.settings;
        setToolBar(R.id.toolbar, options);

        // initData must run before initUI, because initItems reads noDisturbTime when it builds
        // the no-disturb row.
        initData();
        initUI();

        // Paired with the unregister call in onDestroy, so the observer stays attached only while
        // the activity lives.
        registerObservers(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 10 and below, a new adapter is built over the same items list and set on the list
        // before the refresh. On newer versions the existing adapter is simply told to redraw.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            adapter = null;
            initAdapter();
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerObservers(false);
    }

    /**
     * One method covers both directions: true subscribes the multiport push config observer and
     * false unsubscribes it.
     */
    private void registerObservers(boolean register) {
        NIMClient.getService(SettingsServiceObserver.class).observeMultiportPushConfigNotify(pushConfigObserver, register);
    }

    /**
     * Shows a toast carrying the boolean each time the SDK reports a multiport push config change.
     */
    Observer<Boolean> pushConfigObserver = new Observer<Boolean>() {
        @Override
        public void onEvent(Boolean aBoolean) {
            CommonToast.show("收到multiport push config：" + aBoolean);
        }
    };

    /**
     * When a status config exists and its down-time toggle is on, the begin and end values are
     * joined into the detail, so begin 22:00 and end 08:00 give "22:00到08:00". Otherwise,
     * including when the config is null, the detail is the setting_close text.
     */
    private void initData() {
        // no disturb
        if (SettingPreferences.getStatusConfig() != null && SettingPreferences.getStatusConfig().downTimeToggle) {
            noDisturbTime = String.format("%s到%s",
                    SettingPreferences.getStatusConfig().downTimeBegin,
                    SettingPreferences.getStatusConfig().downTimeEnd);
        } else {
            noDisturbTime = getString(R.string.setting_close);
        }
    }

    private void initUI() {
        initItems();
        listView = findViewById(R.id.settings_listview);
        // The footer is inflated with no parent and added before the adapter is set, which older
        // ListView versions require.
        View footer = LayoutInflater.from(this).inflate(R.layout.footer_settings, null);
        listView.addFooterView(footer);
        initAdapter();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's own item: the footer below the rows has none, and a null row is ignored.
                SettingTemplate item = (SettingTemplate) parent.getItemAtPosition(position);

                onListItemClick(item);
            }
        });

        // The logout button lives in the footer view rather than the activity layout, so it is
        // looked up there.
        View logoutBtn = footer.findViewById(R.id.settings_button_logout);

        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * Builds a new adapter over the shared items list. The activity is passed both as the context
     * and as the listener that receives onSwitchChange.
     */
    private void initAdapter() {
        adapter = new SettingsAdapter(SettingsActivity.this, this, items);
        listView.setAdapter(adapter);
    }

    /**
     * Clearing first stops repeated calls from duplicating rows. The order of the adds is the
     * order on screen, with a separator row after the no-disturb row.
     */
    private void initItems() {
        items.clear();
        items.add(SettingTemplate.makeItem(TAG_UPDATE_PASSWORD, getString(R.string.update_password), null, true));
        // Toggle row whose starting checked state comes from the stored notification preference.
        items.add(SettingTemplate.makeToggleItem(TAG_NOTICE, getString(R.string.msg_notice),
                SettingPreferences.getNotificationToggle()));
        disturbItem = SettingTemplate.makeItem(TAG_NO_DISTURB, getString(R.string.no_disturb), noDisturbTime, true);
        items.add(disturbItem);

        items.add(SettingTemplate.makeSeparator());

        items.add(SettingTemplate.makeItem(TAG_UPLOAD_LOG, "上传日志", null, true));
        items.add(SettingTemplate.makeItem(TAG_CLEAR, getString(R.string.about_clear_msg_history), null, true));

        // about
        items.add(SettingTemplate.makeItem(TAG_ABOUT, getString(R.string.setting_about), null, true));
    }

    /**
     * Dispatches a tapped row by its id. Any id without a case falls to default and does nothing.
     */
    private void onListItemClick(SettingTemplate item) {
        if (item == null) {
            return;
        }
        switch (item.getId()) {
            case TAG_HEAD:
                UserProfileSettingActivity.start(this);
                break;
            case TAG_CLEAR:
                // Clears the local message database through the SDK, then shows the success toast
                // at once without waiting for any result.
                NIMClient.getService(MsgService.class).clearMsgDatabase(true);
                CommonToast.show(R.string.clear_msg_history_success);
                break;
            case TAG_NO_DISTURB:
                startNoDisturb();
                break;
            case TAG_CUSTOM_NOTIFY:
                CustomNotificationActivity.start(this);
                break;
            case TAG_ABOUT:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case TAG_UPDATE_PASSWORD:
                UpdatePasswordActivity.start(this);
                break;
            case TAG_NRTC_SETTINGS:
                startActivity(new Intent(this, AVChatSettingsActivity.class));
                break;
            case TAG_CLEAR_INDEX:
                clearIndex();
                break;
            case TAG_UPLOAD_LOG:
                uploadLog();
                break;
            default:
                break;
        }
    }

    /**
     * 上传日志
     */
    private void uploadLog() {
        // The log path is the log directory, then "bdf_", then today's date as eight digits (year,
        // month, day), then ".log".
        String logPath = StorageUtil.getDirectoryByDirType(StorageType.TYPE_LOG)
                + "bdf_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log";
        final File logFile = new File(logPath);
        // If there is no log file for today, the method returns quietly and shows no dialog or
        // toast.
        if (!logFile.exists()) {
            return;
        }
        DialogMaker.showProgressDialog(SettingsActivity.this, "日志上传中");
        AbortableFuture<String> uploadFuture = NIMClient.getService(NosService.class).upload(logFile, "text/plain");
        // The progress dialog is dismissed whatever the outcome. Only code 200 with a non-empty
        // URL counts as success, and that URL is then copied to the clipboard.
        uploadFuture.setCallback(new RequestCallbackWrapper<String>() {
            @Override
            public void onResult(int code, String url, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                if (code == 200&&!TextUtils.isEmpty(url)) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(url);
                    Toast.makeText(SettingsActivity.this, "上传日志成功，URL已复制到剪切板", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingsActivity.this, "上传日志失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts MainActivity with a quitApp extra set to true, then finishes this screen.
     */
    private void logout() {
        Intent extra = new Intent();
        extra.putExtra("quitApp", true);
        MainActivity.start(SettingsActivity.this, extra);
        finish();
    }

    /**
     * 开关点击事件处理
     */
    @Override
    public void onSwitchChange(SettingTemplate item, boolean checkState) {
        // Each case stores the new value in SettingPreferences. The ring, LED and notice-content
        // cases also read the stored status config, change its fields, store it back and pass it
        // to the NIM client.
        switch (item.getId()) {
            case TAG_NOTICE:
                // The preference, the row state and the client toggle are updated in that order.
                // An exception at any step is printed, and the steps after it are skipped.
                try {
                    setNotificationToggle(checkState);
                    item.setChecked(checkState);
                    NIMClient.toggleNotification(checkState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TAG_SPEAKER:
                NimUIKit.setEarPhoneModeEnable(checkState);
                break;
            case TAG_MSG_IGNORE:
                SettingPreferences.setMsgIgnore(checkState);
                break;
            case TAG_RING:
                SettingPreferences.setRingToggle(checkState);
                StatusBarNotificationConfig statusBarNotificationConfig = SettingPreferences.getStatusConfig();
                statusBarNotificationConfig.ring = checkState;
                SettingPreferences.setStatusConfig(statusBarNotificationConfig);
                NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
                break;
            case TAG_LED:
                SettingPreferences.setLedToggle(checkState);
                StatusBarNotificationConfig ledStatusBarNotificationConfig = SettingPreferences.getStatusConfig();
                // When on, the light is green, 1000 ms on and 1500 ms off. When off, all three
                // fields are set to -1.
                if (checkState) {
                    ledStatusBarNotificationConfig.ledARGB = Color.GREEN;
                    ledStatusBarNotificationConfig.ledOnMs = 1000;
                    ledStatusBarNotificationConfig.ledOffMs = 1500;
                } else {
                    ledStatusBarNotificationConfig.ledARGB = -1;
                    ledStatusBarNotificationConfig.ledOnMs = -1;
                    ledStatusBarNotificationConfig.ledOffMs = -1;
                }
                SettingPreferences.setStatusConfig(ledStatusBarNotificationConfig);
                NIMClient.updateStatusBarNotificationConfig(ledStatusBarNotificationConfig);
                break;
            case TAG_NOTICE_CONTENT:
                SettingPreferences.setNoticeContentToggle(checkState);
                StatusBarNotificationConfig noticeStatusBarNotificationConfig = SettingPreferences.getStatusConfig();
                // if true, only show "messages are incoming" else can show a brief of message
                noticeStatusBarNotificationConfig.titleOnlyShowAppName = checkState;
                SettingPreferences.setStatusConfig(noticeStatusBarNotificationConfig);
                NIMClient.updateStatusBarNotificationConfig(noticeStatusBarNotificationConfig);
                break;
            case TAG_MULTIPORT_PUSH:
                // The switch state is inverted before it is sent as the multiport push setting.
                updateMultiportPushConfig(!checkState);
                break;
            default:
                break;
        }
    }

    /**
     * Only stores the preference; onSwitchChange updates the row and the client itself.
     */
    private void setNotificationToggle(final boolean on) {
        SettingPreferences.setNotificationToggle(on);
    }

    /**
     * 免打扰功能
     */
    private void startNoDisturb() {
        // Request code 1 matches the case handled in onActivityResult. The current config and
        // detail text are passed along with the request.
        NoDisturbActivity.startActivityForResult(this, SettingPreferences.getStatusConfig(), noDisturbTime, 1);
    }

    /**
     * 检索缓存大小（M）
     */
    @SuppressLint("DefaultLocale")
    private String getIndexCacheSize() {
        // Converts bytes to megabytes with two decimals, so 3145728 bytes gives "3.00". The float
        // divisor avoids integer division.
        long size = NIMClient.getService(LuceneService.class).getCacheSize();
        return String.format("%.2f", size / (1024 * 1024f));
    }

    /**
     * 清除检索缓存
     */
    private void clearIndex() {
        // After clearing, the detail is set straight to "0.00 M" rather than reading the size
        // again, and the list is redrawn.
        NIMClient.getService(LuceneService.class).clearCache();
        clearIndexItem.setDetail("0.00 M");
        adapter.notifyDataSetChanged();
    }

    /**
     * 改变多端推送配置
     */
    private void updateMultiportPushConfig(final boolean checkState) {
        // On failure a toast shows the code and the list is redrawn. On success only a toast is
        // shown.
        NIMClient.getService(SettingsService.class).updateMultiportPushConfig(checkState)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        CommonToast.show("设置成功");
                    }

                    @Override
                    public void onFailed(int code) {
                        CommonToast.show("设置失败,code:" + code);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onException(Throwable throwable) {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a back press, leaves the settings unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    setNoDisturbTime(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 免打扰
     */
    private void setNoDisturbTime(final Intent data) {
        // The detail is reset to the closed text first, so only a checked result replaces it with
        // the chosen times.
        boolean isChecked = data.getBooleanExtra("EXTRA_ISCHECKED", false);
        noDisturbTime = getString(R.string.setting_close);
        StatusBarNotificationConfig statusBarNotificationConfig = SettingPreferences.getStatusConfig();
        if (isChecked) {
            // Save selection
            statusBarNotificationConfig.downTimeBegin = data.getStringExtra("EXTRA_START_TIME");
            statusBarNotificationConfig.downTimeEnd = data.getStringExtra("EXTRA_END_TIME");
            noDisturbTime = String.format("%s到%s", statusBarNotificationConfig.downTimeBegin, statusBarNotificationConfig.downTimeEnd);
        } else {
            statusBarNotificationConfig.downTimeBegin = null;
            statusBarNotificationConfig.downTimeEnd = null;
        }
        // The row is redrawn before the config is saved. The toggle preference, the config field,
        // the stored config and the SDK config are then all set from the same isChecked value.
        disturbItem.setDetail(noDisturbTime);
        adapter.notifyDataSetChanged();
        // save config
        SettingPreferences.setDownTimeToggle(isChecked);
        statusBarNotificationConfig.downTimeToggle = isChecked;
        SettingPreferences.setStatusConfig(statusBarNotificationConfig);
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

}
