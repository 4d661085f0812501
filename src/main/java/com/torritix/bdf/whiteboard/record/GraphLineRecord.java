/*
 * Draws the record as a single segment from the start point to the end point, each mapped from
 * standard units to canvas pixels through the Coordinate.
 */
package com.torritix.bdf.whiteboard.record;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.data.Coordinate;

/**
 * Straight line from the start point to the end point.
 */
public class GraphLineRecord extends GraphRecord {

    public GraphLineRecord(String id, String creatorId, Paint paint, float startX, float startY, float endX, float endY) {
        super(id, creatorId, paint, startX, startY, endX, endY);
    }

    @Override
    public RecordType recordType() {
        return RecordType.GRAPH_LINE;
    }

    @Override
    protected void drawShape(Canvas canvas, Coordinate coordinate) {
        // Unlike the ellipse and the rectangle, no min/max box is built: a segment's direction
        // does not change what is drawn, so the raw start and end points are mapped one by one.
        canvas.drawLine(coordinate.standardX2CanvasX(startX), coordinate.standardY2CanvasY(startY),
                coordinate.standardX2CanvasX(endX), coordinate.standardY2CanvasY(endY), paint);
    }
}
