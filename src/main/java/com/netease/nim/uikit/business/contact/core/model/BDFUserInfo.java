/*
 * Wraps an SDK NimUserInfo and adds a parsed UserExtInfo to it. Every NimUserInfo getter forwards
 * straight to the wrapped object. The extra data is either handed in ready-made or parsed by Gson
 * from the wrapped object's extension string when the object is built. getExtInfo hides the case
 * where parsing produced nothing.
 */
package com.netease.nim.uikit.business.contact.core.model;

import android.text.TextUtils;

import com.torritix.beethoven.model.user.UserExtInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Map;

public class BDFUserInfo implements NimUserInfo {
    private final NimUserInfo info;
    private UserExtInfo extInfo;

    public UserExtInfo getExtInfo() {
        // The empty fallback is created on each call and never stored, so changes made to it are
        // lost and two calls return different objects.
        return extInfo == null ? new UserExtInfo() : extInfo;
    }

    /**
     * extInfo may be null here too; getExtInfo covers that.
     */
    public BDFUserInfo(NimUserInfo info, UserExtInfo extInfo) {
        this.info = info;
        this.extInfo = extInfo;
    }

    public BDFUserInfo(NimUserInfo info) {
        this.info = info;
        // The extension is read once at construction, so later changes to the wrapped info's
        // extension are not reflected in extInfo.
        String ext = info.getExtension();
        // Only an extension starting with "{" goes to Gson. Anything else, or one Gson can't read,
        // is logged and dropped, so extInfo can end up null here; getExtInfo covers that case.
        if (!TextUtils.isEmpty(ext) && !ext.startsWith("{")) {
            LogUtil.e("用户数据异常", "id=" + info.getAccount() + ",ext=" + ext);
            ext = "";
        }
        try {
            // A null or blanked ext also reaches this call; any resulting null extInfo is covered
            // by getExtInfo.
            this.extInfo = new Gson().fromJson(ext, UserExtInfo.class);
        } catch (JsonSyntaxException e) {
            LogUtil.e("用户数据异常", "id=" + info.getAccount() + ",ext=" + ext);
        }
    }


    /**
     * Each override below reads the live value from the wrapped info; this class keeps no copy of
     * these fields.
     */
    @Override
    public String getAvatar() {
        return info.getAvatar();
    }

    @Override
    public String getName() {
        return info.getName();
    }

    @Override
    public String getAccount() {
        return info.getAccount();
    }

    @Override
    public GenderEnum getGenderEnum() {
        return info.getGenderEnum();
    }

    @Override
    public Map<String, Object> getExtensionMap() {
        return info.getExtensionMap();
    }

    @Override
    public String getExtension() {
        return info.getExtension();
    }

    @Override
    public String getMobile() {
        return info.getMobile();
    }

    @Override
    public String getBirthday() {
        return info.getBirthday();
    }

    @Override
    public String getEmail() {
        return info.getEmail();
    }

    @Override
    public String getSignature() {
        return info.getSignature();
    }
}
