/*
 * Chooses the demo API base address from the server environment and builds the chat room address
 * from it.
 */
package com.torritix.beethoven.config;

public class DemoServers {

    private static final String API_SERVER = "https://app.netease.im/api/";
    private static final String API_SERVER_TEST = "http://223.252.220.238:8080/api/";
    /**
     * 通信API服务器地址（示例Demo专用）。
     */
    public static String apiServer() {
        // Only the TEST environment selects the test address; PRE_REL and REL both use the release
        // address.
        return ServerConfig.testServer() ? API_SERVER_TEST : API_SERVER;
    }

    /**
     * 聊天室API服务器地址（示例Demo专用）。
     */
    public static String chatRoomAPIServer() {
        return apiServer() + "chatroom/";
    }
}
