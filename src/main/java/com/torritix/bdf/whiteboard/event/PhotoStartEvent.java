/*
 * Begins a touch on a photo, holding the down finger id and, once the event has run on a photo
 * record for the current user, that record's id.
 */
package com.torritix.bdf.whiteboard.event;

import com.torritix.bdf.whiteboard.RecordType;

public class PhotoStartEvent extends PhotoTouchEvent {

    private int downId;

    private String recordId;

    public PhotoStartEvent() {
    }

    public PhotoStartEvent(String userId, float x, float y, int downId) {
        super(userId, x, y);
        this.downId = downId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    @Override
    public short getCode() {
        return 72;
    }

    public int getDownId() {
        return downId;
    }

    public void setDownId(int downId) {
        this.downId = downId;
    }

    @Override
    protected void preChangeEventData() {
        // super runs first, so curX1 and curY1 already hold this event's x, y when they are copied
        // into the down point below.
        super.preChangeEventData();

        if (getEventData().getRecordType() == null) {
            // Integer division maps code 72 to 7 for the record type lookup.
            getEventData().setRecordType(RecordType.valueOf(getCode() / 10));
            //此时的curRecord还是上个内容的，这个时候将其设置为空。
            getEventData().setCurRecord(null);
        }
        getEventData().setDownX1(getEventData().getCurX1());
        getEventData().setDownY1(getEventData().getCurY1());
    }

    @Override
    protected void postChangeEventData() {
        // Only a current user's start that landed on a photo record keeps the record id and makes
        // downId the finger that later lift and scale events compare against.
        if (getEventData().isCurrentUser() && getEventData().isInPhoto() && getEventData().getCurRecord() != null) {
            setRecordId(getEventData().getCurRecord().getId());
            getEventData().setPhotoDownId(this.downId);
        }
        super.postChangeEventData();
    }

}
