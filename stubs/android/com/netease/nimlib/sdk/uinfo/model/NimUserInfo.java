/* Stand-in for the NetEase IM SDK's NimUserInfo: the full IM user profile (GET /im/users/<a> on
 * the stub server); the extension is the JSON text of the app's UserExtInfo. */
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

import java.util.Map;

public interface NimUserInfo extends UserInfo {
    GenderEnum getGenderEnum();

    String getExtension();

    /** The extension parsed into a map, or null. */
    Map<String, Object> getExtensionMap();

    String getMobile();

    String getBirthday();

    String getEmail();

    String getSignature();
}
