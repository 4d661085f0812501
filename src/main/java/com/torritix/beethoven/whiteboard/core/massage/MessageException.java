package com.torritix.beethoven.whiteboard.core.massage;

/**
 * A message that can't be built, read or written, or a request the other side refused.
 */
public class MessageException extends Exception {

    public MessageException() {
        super();
    }

    public MessageException(String message) {
        super(message);
    }
}
