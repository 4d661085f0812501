/*
 * Exposes a static clear() whose body is empty, so calling it changes nothing.
 */
package com.torritix.beethoven.redpacket;

/**
 * 红包功能的残留接口：本应用没有红包，登出时无可清理。
 */
public class NIMRedPacketClient {

    public static void clear() {
    }
}
