/*
 * User roles with one-byte codes (Teacher 0, Strdent 1). toUserType_V1_0_0 maps a role to the
 * v1.0.0 protocol enum by code.
 */
package com.torritix.beethoven.whiteboard.client;

import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.UserType_V1_0_0;

public enum UserType {
    Teacher((byte) 0),
    Strdent((byte) 1);

    private final byte code;

    UserType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    UserType_V1_0_0 toUserType_V1_0_0(){
        return UserType_V1_0_0.valueOf(code);
    }
}
