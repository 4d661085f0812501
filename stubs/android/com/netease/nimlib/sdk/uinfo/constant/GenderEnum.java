/* Stand-in for the NetEase IM SDK's GenderEnum: the ordinal is the IM server's "gender" value. */
package com.netease.nimlib.sdk.uinfo.constant;

public enum GenderEnum {
    UNKNOWN,
    MALE,
    FEMALE
}
