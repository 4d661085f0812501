/*
 * Byte codes that name each system message type. Requests use small positive values, while
 * responses count down from 0xFF.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system;

public class SystemType_V1_0_0 {
    /**
     * 授权请求
     */
    public static final byte AUTH_REQUEST = 0x01;
    /**
     * 消息序列的时间戳信息
     */
    public static final byte MESSAGE_TIMESTAMP = 0x03;
    /**
     * 转发规则请求
     */
    public static final byte FORWARDING_RULE_REQUEST = 0x02;
    /**
     * 授权响应
     */
    public static final byte AUTH_RESPONSE = (byte) 0xFF;
    /**
     * 转发规则响应
     */
    public static final byte FORWARDING_RULE_RESPONSE = (byte) 0xFE;
}
