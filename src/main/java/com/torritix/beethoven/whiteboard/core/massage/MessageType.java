/*
 * Message kinds with one-byte wire codes 0 to 4; valueOf(byte) reverses getCode.
 */
package com.torritix.beethoven.whiteboard.core.massage;

public enum MessageType {
    //普通消息类型
    Message((byte) 0),
    //请求消息类型
    Request((byte) 1),
    //响应消息类型
    Response((byte) 2),
    //路由请求消息
    Route_Request((byte) 3),
    //路由响应消息
    Route_Response((byte) 4);

    private MessageType(byte code) {
        this.code = code;
    }

    private final byte code;

    public byte getCode() {
        return code;
    }

    /**
     * Any unknown code, for example 7 or -1, maps to Message, the same as code 0, so decoding a
     * type never fails.
     */
    public static MessageType valueOf(byte code) {

        MessageType type;
        switch (code) {
            case 1:
                type = Request;
                break;
            case 2:
                type = Response;
                break;
            case 3:
                type = Route_Request;
                break;
            case 4:
                type = Route_Response;
                break;
            default:
                type = Message;
                break;
        }

        return type;
    }
}
