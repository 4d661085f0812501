/*
 * Defines the server environments, each with a one-letter tag, and reports whether the build
 * points at the test environment.
 */
package com.torritix.beethoven.config;

public final class ServerConfig {

    /** 服务器类型 */
    public static enum ServerEnv {
        TEST("t"),
        PRE_REL("p"),
        REL("r");

        String tag;
        ServerEnv(String tag) {
            this.tag = tag;
        }
    }

    /** 是否是测试服务器 */
    public static boolean testServer() {
        return ServerEnvs.SERVER == ServerEnv.TEST;
    }
}
