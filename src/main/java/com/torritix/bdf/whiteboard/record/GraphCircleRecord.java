/*
 * Draws the record as an ellipse whose box comes from GraphRecord.box, so the start and end points
 * may be given in any order.
 */
package com.torritix.bdf.whiteboard.record;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.data.Coordinate;

/**
 * Ellipse inscribed in the box spanned by the start and end points.
 */
public class GraphCircleRecord extends GraphRecord {

    /**
     * Reused on every draw instead of allocating a new rectangle each frame.
     */
    private final RectF oval = new RectF();

    public GraphCircleRecord(String id, String creatorId, Paint paint, float startX, float startY, float endX, float endY) {
        super(id, creatorId, paint, startX, startY, endX, endY);
    }

    @Override
    public RecordType recordType() {
        return RecordType.GRAPH_CIRCLE;
    }

    @Override
    protected void drawShape(Canvas canvas, Coordinate coordinate) {
        box(coordinate, oval);
        // Whether the ellipse is outlined or filled follows the paint's style.
        canvas.drawOval(oval, paint);
    }
}
