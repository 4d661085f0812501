/*
 * Undo event for a user that defines only its EVENT_UNDO code.
 */
package com.torritix.bdf.whiteboard.event;

public class UndoEvent extends PageEvent{

    public UndoEvent(){}

    public UndoEvent(String userId) {
        super(userId);
    }


    @Override
    public short getCode() {
        return EVENT_UNDO;
    }

}
