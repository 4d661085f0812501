/*
 * Draws the record as a rectangle whose corners come from GraphRecord.box; for example start (10,
 * 20) and end (4, 8) give a box from (4, 8) to (10, 20) before mapping to canvas pixels.
 */
package com.torritix.bdf.whiteboard.record;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.data.Coordinate;

/**
 * Axis-aligned rectangle spanned by the start and end points.
 */
public class GraphRectangleRecord extends GraphRecord {

    /**
     * Reused on every draw so no rectangle is allocated per frame.
     */
    private final RectF rect = new RectF();

    public GraphRectangleRecord(String id, String creatorId, Paint paint, float startX, float startY, float endX, float endY) {
        super(id, creatorId, paint, startX, startY, endX, endY);
    }

    @Override
    public RecordType recordType() {
        return RecordType.GRAPH_RECTANGLE;
    }

    @Override
    protected void drawShape(Canvas canvas, Coordinate coordinate) {
        box(coordinate, rect);
        canvas.drawRect(rect, paint);
    }
}
