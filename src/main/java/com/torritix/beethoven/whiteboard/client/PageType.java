/*
 * Whiteboard page kinds, each with a one-byte wire code. Both conversion methods are
 * package-private: one maps to the v1.0.0 protocol type by code, and valueOf maps a code back to a
 * kind.
 */
package com.torritix.beethoven.whiteboard.client;

import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.data.DataPageType_V1_0_0;

public enum PageType {
    MainBoard((byte) 0),
    Scratch_Paper((byte)1);

    private final byte code;

    PageType(byte code){
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    DataPageType_V1_0_0 toDataPageType_V1_0_0(){
        return DataPageType_V1_0_0.valueOf(code);
    }

    static PageType valueOf(byte code){
        switch (code){
            case 0:return MainBoard;
            case 1:return Scratch_Paper;
            // Any unknown code falls back to MainBoard; for example, code 5 yields MainBoard
            // rather than an error.
            default:return MainBoard;
        }
    }
}
