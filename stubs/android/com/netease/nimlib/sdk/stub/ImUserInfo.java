/* Internal part of the NetEase IM SDK stand-in: a NimUserInfo built from the stub server's user
 * object. */
package com.netease.nimlib.sdk.stub;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class ImUserInfo implements NimUserInfo {
    private final String account;
    private final String name;
    private final String avatar;
    private final GenderEnum gender;
    private final String birthday;
    private final String mobile;
    private final String email;
    private final String signature;
    private final String extension;

    /** {"account", "name", "avatar", "gender": 0|1|2, "birthday", "mobile", "email", "signature", "extension"} */
    ImUserInfo(JSONObject o) {
        account = o.optString("account");
        name = Im.optString(o, "name");
        avatar = Im.optString(o, "avatar");
        int g = o.optInt("gender");
        gender = g >= 0 && g < GenderEnum.values().length ? GenderEnum.values()[g] : GenderEnum.UNKNOWN;
        birthday = Im.optString(o, "birthday");
        mobile = Im.optString(o, "mobile");
        email = Im.optString(o, "email");
        signature = Im.optString(o, "signature");
        extension = Im.optString(o, "extension");
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public GenderEnum getGenderEnum() {
        return gender;
    }

    @Override
    public String getExtension() {
        return extension;
    }

    @Override
    public Map<String, Object> getExtensionMap() {
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        try {
            return Im.toMap(new JSONObject(extension));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public String getBirthday() {
        return birthday;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getSignature() {
        return signature;
    }
}
