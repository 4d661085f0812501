/*
 * Session kinds with one-byte codes. toSessionType_V1_0_0 maps a kind to the v1.0.0 protocol enum
 * through that code.
 */
package com.torritix.beethoven.whiteboard.client;

import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.SessionType_V1_0_0;

public enum SessionType {
    Unknown((byte) 0),
    O2O((byte) 1),
    M2M((byte) 2);

    private final byte code;

    SessionType(byte code){
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    SessionType_V1_0_0 toSessionType_V1_0_0(){
        return SessionType_V1_0_0.valueOf(code);
    }

}
