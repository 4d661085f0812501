/*
 * Records freehand strokes. start creates a StrokeDrawRecord from a copy of the user's stroke
 * paint, registers the first point, clears redo and makes the record current. move extends it one
 * segment per event, and end finishes it and clears the current record.
 */
package com.torritix.bdf.whiteboard.tool;

import android.graphics.Paint;

import com.torritix.bdf.whiteboard.data.EventData;
import com.torritix.bdf.whiteboard.data.PageData;
import com.torritix.bdf.whiteboard.record.StrokeDrawRecord;
import com.torritix.bdf.whiteboard.view.PageView;

public class StrokeDrawRecordTool extends RecordTool<StrokeDrawRecord> {
    public StrokeDrawRecordTool(final PageView view) {
        super(view);
    }

    @Override
    public void start(final PageData pageData, final EventData eventData, final String eventId) {
        // The paint is copied so the width set below leaves the paint kept in EventData unchanged.
        final Paint paint = new Paint(eventData.getStrokePaint());
        // The stroke size is in standard units and is converted to real x units for drawing; the
        // record also keeps the unconverted size.
        paint.setStrokeWidth(pageData.getCoordinate().standardX2RealX(eventData.getStrokeSize()));
        final StrokeDrawRecord record = new StrokeDrawRecord(eventId, eventData.getUserId(), paint, eventData.getStrokeColor(),
                eventData.getStrokeSize());
        record.down(eventData.getDownX1(), eventData.getDownY1(), pageData.getCoordinate());

        clearRedo(pageData);
        addRecord(pageData, eventData, record);
    }

    @Override
    public void move(final PageData pageData, final EventData eventData) {
        // Without a current record, such as before start or after end, moves are ignored.
        if (eventData.getCurRecord() != null) {
            StrokeDrawRecord record = (StrokeDrawRecord) eventData.getCurRecord();
            // Each move adds the segment from the previous to the current pointer position.
            record.lineTo(eventData.getPreX1(), eventData.getPreY1(), eventData.getCurX1(), eventData.getCurY1(), pageData.getCoordinate());
        }
    }

    @Override
    public void end(final PageData pageData, final EventData eventData) {
        if (eventData.getCurRecord() != null) {
            final StrokeDrawRecord record = (StrokeDrawRecord) eventData.getCurRecord();
            record.finish();
            clearCurRecord(eventData);
        }
    }
}
