/*
 * Enumerates how a whiteboard session starts; Unknow marks a start that is not set.
 */
package com.torritix.beethoven.whiteboard.shell.constant;

public enum WBStartType {

    Unknow,
    /**
     * 我邀请
     */
    Call,
    /**
     * 被邀请
     */
    Called,
    /**
     * 读取最后一次记录页面进入
     */
    Enter;

}
