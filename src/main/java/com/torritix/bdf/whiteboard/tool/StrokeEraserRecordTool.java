/*
 * Records eraser strokes with the same start, move and end flow as freehand drawing. It uses the
 * eraser paint and size instead, passes the page coordinate to the record's constructor as well,
 * and sets no stroke color.
 */
package com.torritix.bdf.whiteboard.tool;

import android.graphics.Paint;

import com.torritix.bdf.whiteboard.data.EventData;
import com.torritix.bdf.whiteboard.data.PageData;
import com.torritix.bdf.whiteboard.record.StrokeEraserRecord;
import com.torritix.bdf.whiteboard.view.PageView;

public class StrokeEraserRecordTool extends RecordTool<StrokeEraserRecord> {
    public StrokeEraserRecordTool(final PageView view) {
        super(view);
    }

    @Override
    public void start(final PageData pageData, final EventData eventData, final String eventId) {
        // The eraser paint is copied so the width change below stays local to this record.
        final Paint paint = new Paint(eventData.getEraserPaint());
        // Eraser size is in standard units and is converted to real x units for the paint width.
        paint.setStrokeWidth(pageData.getCoordinate().standardX2RealX(eventData.getEraserSize()));
        final StrokeEraserRecord record = new StrokeEraserRecord(eventId, eventData.getUserId(), paint, pageData.getCoordinate(),
                eventData.getEraserSize());
        record.down(eventData.getDownX1(), eventData.getDownY1(), pageData.getCoordinate());

        clearRedo(pageData);
        addRecord(pageData, eventData, record);
    }

    @Override
    public void move(final PageData pageData, final EventData eventData) {
        // Moves without a current record are ignored.
        if (eventData.getCurRecord() != null) {
            final StrokeEraserRecord record = (StrokeEraserRecord) eventData.getCurRecord();
            // Each move adds the segment from the previous to the current pointer position.
            record.lineTo(eventData.getPreX1(), eventData.getPreY1(),
                    eventData.getCurX1(), eventData.getCurY1(), pageData.getCoordinate());
        }
    }

    @Override
    public void end(final PageData pageData, final EventData eventData) {
        if (eventData.getCurRecord() != null) {
            final StrokeEraserRecord record = (StrokeEraserRecord) eventData.getCurRecord();
            // The record is finished before the current record is cleared, so later moves for this
            // gesture do nothing.
            record.finish();
            clearCurRecord(eventData);
        }
    }
}
