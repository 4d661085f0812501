/*
 * Drives a laser pointer. start creates a LaserRecord in the page's coordinates, centred on the
 * first pointer's down point, and adds it as the current record. move recentres it on the current
 * point. end clears the current record.
 */
package com.torritix.bdf.whiteboard.tool;

import com.torritix.bdf.whiteboard.data.EventData;
import com.torritix.bdf.whiteboard.data.PageData;
import com.torritix.bdf.whiteboard.record.LaserRecord;
import com.torritix.bdf.whiteboard.view.PageView;

public class LaserRecordTool extends RecordTool<LaserRecord> {

    public LaserRecordTool(PageView view) {
        super(view);
    }

    @Override
    public void start(PageData pageData, EventData eventData, String strokeId) {
        LaserRecord record = new LaserRecord(strokeId, eventData.getUserId(), pageData.getCoordinate());
        record.setCenter(eventData.getDownX1(), eventData.getDownY1());
        addRecord(pageData, eventData, record);
    }

    @Override
    public void move(PageData pageData, EventData eventData) {
        // A move that arrives with no current record, such as one before start or after end, does
        // nothing.
        if (eventData.getCurRecord() != null) {
            LaserRecord record = (LaserRecord) eventData.getCurRecord();
            record.setCenter(eventData.getCurX1(), eventData.getCurY1());
        }
    }

    @Override
    public void end(PageData pageData, EventData eventData) {
        clearCurRecord(eventData);
    }

}
