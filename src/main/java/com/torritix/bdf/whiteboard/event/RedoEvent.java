/*
 * A page event with no data of its own beyond the user id, reporting the redo code.
 */
package com.torritix.bdf.whiteboard.event;

public class RedoEvent extends PageEvent {

    public RedoEvent() {
    }

    public RedoEvent(String userId) {
        super(userId);
    }

    @Override
    public short getCode() {
        return EVENT_REDO;
    }
}
