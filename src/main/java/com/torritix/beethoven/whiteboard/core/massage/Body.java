package com.torritix.beethoven.whiteboard.core.massage;

/**
 * 消息体
 */
public interface Body extends MessageBean {

}
