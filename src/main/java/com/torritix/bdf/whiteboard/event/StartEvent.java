/*
 * Touch event that starts a record and carries that record's id. Before the event data changes, it
 * sets the current point and copies it to the down point. It also picks the record type from the
 * event code when none is set.
 */
package com.torritix.bdf.whiteboard.event;

import com.torritix.bdf.whiteboard.RecordType;

public abstract class StartEvent extends TouchEvent{

    private String recordId;

    public StartEvent() {
    }

    public StartEvent(String userId, String recordId, float x, float y) {
        super(userId, x, y);
        this.recordId = recordId;
    }



    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    @Override
    protected void preChangeEventData() {
        super.preChangeEventData();
        // Integer division maps codes to types, so codes 12 and 17 both give
        // RecordType.valueOf(1); the current record is cleared only when the type is newly chosen.
        if(getEventData().getRecordType() == null) {
            getEventData().setRecordType(RecordType.valueOf(getCode() / 10));
            getEventData().setCurRecord(null);
        }
        // Runs after super, so the down point is this event's own x and y.
        getEventData().setDownX1(getEventData().getCurX1());
        getEventData().setDownY1(getEventData().getCurY1());
    }
}
