/*
 * A main tab showing the signed-in user's header (avatar, display name, login account) above a
 * list of settings rows. onInit loads the user profile from the cache, fills the header, builds
 * the rows, and binds them to a SettingsAdapter. Row clicks are routed by item id to profile,
 * institution, scan or settings screens. The rows depend on AppType.isStudent: students get
 * institution-list and scan rows, and other users get a single row naming their own institution.
 * onResume rebuilds everything after init, and onCurrent builds the city and grade caches.
 */
package com.torritix.beethoven.main.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torritix.beethoven.R;
import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.contact.activity.UserProfileSettingActivity;
import com.torritix.beethoven.institution.activity.InstitutionActivity;
import com.torritix.beethoven.institution.activity.InstitutionListActivity;
import com.torritix.beethoven.main.activity.MainActivity;
import com.torritix.beethoven.main.activity.SettingsActivity;
import com.torritix.beethoven.main.adapter.SettingsAdapter;
import com.torritix.beethoven.main.model.MainTab;
import com.torritix.beethoven.main.model.SettingTemplate;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.core.model.BDFUserInfo;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.impl.cache.CityCache;
import com.netease.nim.uikit.impl.cache.GradeCache;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面
 */

public class SettingFragment extends MainTabFragment implements SettingsAdapter.SwitchChangeListener {


    // 基本信息项
    private static final int TAG_INFO = 1;
    // 我的机构
    private static final int TAG_INSTITUTION_LIST = 2;
    // 扫码
    private static final int TAG_SCAN = 3;
    // 设置
    private static final int TAG_SETTING = 4;

    /**
     * Bound in onInit; adapter is non-null only after onInit runs, and onResume relies on that.
     */
    private ListView listView;

    /**
     * May be null, or a class other than BDFUserInfo. Every read first checks for exactly
     * BDFUserInfo and a non-null ext info.
     */
    private NimUserInfo userInfo;

    /**
     * The adapter uses this very instance. initItems clears and refills it rather than replacing
     * it, so notifyDataSetChanged is enough to show the new rows.
     */
    private List<SettingTemplate> items = new ArrayList<>();

    private SettingsAdapter adapter;


    public SettingFragment() {
        setContainerId(MainTab.Setting.fragmentId);
    }

    @Override
    protected void onInit() {
        // Read before initHead and initItems, because both branch on the cached profile.
        userInfo = NimUserInfoCache.getInstance().getUserInfo(NimUIKit.getAccount());
        initHead();
        initItems();
        listView = getView().findViewById(R.id.settings_listview);
        adapter = new SettingsAdapter(getActivity(), this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes items directly, since no header rows are added to the
                // list.
                SettingTemplate item = items.get(position);
                onListItemClick(item);
            }
        });
    }

    private void initHead() {
        // head
        ((HeadImageView) findView(R.id.head_image)).loadBuddyAvatar(NimUIKit.getAccount());
        ((TextView) findView(R.id.head_title_label)).setText(UserInfoHelper.getUserDisplayName(NimUIKit.getAccount()));
        // The exact-class comparison rejects subclasses of BDFUserInfo as well as other
        // NimUserInfo types, sending them to the remote fetch below.
        if (userInfo != null && BDFUserInfo.class == userInfo.getClass() && ((BDFUserInfo) userInfo).getExtInfo() != null) {
            ((TextView) findView(R.id.head_account_label)).setText(getString(R.string.label_account, ((BDFUserInfo) userInfo).getExtInfo().getLoginAccount()));
        } else {
            // When the cached profile lacks the extension, it is fetched from the server. The
            // label is filled only if the tab is still shown and the result carries it; otherwise
            // it keeps its current text.
            NimUserInfoCache.getInstance().getUserInfoFromRemote(NimUIKit.getAccount(), new RequestCallbackWrapper<NimUserInfo>() {
                @Override
                public void onResult(int code, NimUserInfo result, Throwable exception) {
                    if (isAdded() && result != null && BDFUserInfo.class == result.getClass() && ((BDFUserInfo) result).getExtInfo() != null) {
                        ((TextView) findView(R.id.head_account_label)).setText(getString(R.string.label_account, ((BDFUserInfo) result).getExtInfo().getLoginAccount()));
                    }
                }
            });
        }
    }

    private void initItems() {
        // Clearing first keeps repeated calls from onResume from adding the same rows twice.
        items.clear();
        items.add(SettingTemplate.makeItem(TAG_INFO, getString(R.string.base_info), null,
                R.drawable.icon_setting_info));
        // 判断学生
        if (AppType.isStudent) {
            items.add(SettingTemplate.makeItem(TAG_INSTITUTION_LIST, getString(R.string.my_institution), null,
                    R.drawable.icon_setting_join));
            items.add(SettingTemplate.makeItem(TAG_SCAN, getString(R.string.scanning), null,
                    R.drawable.icon_setting_scan));
        } else { // 所属机构
            // With no usable profile the name stays empty, so the row shows institution_null.
            String institutionName = "";
            if (userInfo != null && BDFUserInfo.class == userInfo.getClass() && ((BDFUserInfo) userInfo).getExtInfo() != null) {
                institutionName = ((BDFUserInfo) userInfo).getExtInfo().getInstitutionName();
            }
            // Both flags come from whether the name is empty and are always opposite. An empty
            // name passes institution_null as the detail, then true and false; a non-empty name
            // passes the name, then false and true.
            items.add(SettingTemplate.makeItem(TAG_INSTITUTION_LIST, getString(R.string.belong_institution),
                            TextUtils.isEmpty(institutionName) ? getString(R.string.institution_null) : institutionName,
                            R.drawable.icon_setting_join, TextUtils.isEmpty(institutionName), !TextUtils.isEmpty(institutionName)
                    )
            );
        }

        // Shown as a blank gap between the profile rows and the settings row.
        items.add(SettingTemplate.makeSeparator());
        // 设置
        items.add(SettingTemplate.makeItem(TAG_SETTING, getString(R.string.settings), null,
                R.drawable.icon_setting_setting));
    }

    private void onListItemClick(SettingTemplate item) {
        if (item == null) {
            return;
        }
        switch (item.getId()) {
            case TAG_INFO:
                // 个人基本信息
                UserProfileSettingActivity.start(getActivity());
                break;
            // Students open their institution list. Others open their own institution only when
            // its id is positive; otherwise the click does nothing.
            case TAG_INSTITUTION_LIST:
                // 如果是学生
                if (AppType.isStudent) {
                    InstitutionListActivity.start(getActivity());
                } else {
                    if (userInfo != null && BDFUserInfo.class == userInfo.getClass() && ((BDFUserInfo) userInfo).getExtInfo() != null && ((BDFUserInfo) userInfo).getExtInfo().getInstitutionId() > 0) {
                        InstitutionActivity.start(getActivity(), ((BDFUserInfo) userInfo).getExtInfo().getInstitutionId());
                    }
                }
                break;
            case TAG_SCAN:
                // The camera permission is requested through Acp. If granted, scanning starts on
                // the host activity, which must be a MainActivity for the cast to work. If denied,
                // a device_no_ready toast is shown.
                Acp.getInstance(getContext()).request(new AcpOptions.Builder()
                        .setPermissions("android.permission.CAMERA")
                        .build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                ((MainActivity)getActivity()).startScan();
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                CommonToast.show(R.string.device_no_ready);
                            }
                        });

                break;
            case TAG_SETTING:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            default:
                break;
        }

    }

    @Override
    public void onSwitchChange(SettingTemplate item,boolean checkState) {
        // Only TAG_INFO acts on a switch change, toggling notifications. An exception from that
        // call is caught and printed, so it does not propagate into the switch callback.
        switch (item.getId()) {
            case TAG_INFO:
                try{
                    NIMClient.toggleNotification(checkState);
                }catch (Exception e){
                    e.printStackTrace();
                }
            default:
                break;
        }

    }


    public void onResume() {
        super.onResume();
        // A null adapter means onInit has not run yet, so there is nothing to refresh. Otherwise
        // the profile is read again from the cache, the rows are rebuilt and the header is reloaded.
        if (adapter != null) {
            userInfo = NimUserInfoCache.getInstance().getUserInfo(NimUIKit.getAccount());
            initItems();
            adapter.notifyDataSetChanged();
            initHead();
        }
    }

    /**
     * *****************************抽象接口实现******************************
     */
    @Override
    public void onCurrent() {
        // City and grade caches are built each time this tab is reported as current.
        super.onCurrent();
        CityCache.getInstance().buildCache();
        GradeCache.getInstance().buildCache();
    }
}
