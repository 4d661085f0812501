/*
 * Header of a message, which also reports its MessageType.
 */
package com.torritix.beethoven.whiteboard.core.massage;

public interface Header extends MessageBean {

    MessageType getMessageType();

}
