/*
 * Converts a message from fromVersion to toVersion; MessageHelper keys each changer by that pair.
 */
package com.torritix.beethoven.whiteboard.core.massage;

public interface MessageVersionChanger {
    Version fromVersion();

    Version toVersion();

    Message<? extends Header, ? extends Body> changeVersion(Message<? extends Header, ? extends Body> message,
                                                            Version toVersion) throws MessageException;
}
