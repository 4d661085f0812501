package com.torritix.bdf.whiteboard.record;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.torritix.bdf.whiteboard.data.Coordinate;
import com.netease.nim.uikit.common.util.log.LogUtil;

/**
 * A shape between a start and an end point (line, ellipse, rectangle). Points are in standard
 * units and mapped to the canvas when drawn.
 */
abstract class GraphRecord extends Record {

    protected final Paint paint;

    protected final float startX;

    protected final float startY;

    protected final float endX;

    protected final float endY;

    GraphRecord(String id, String creatorId, Paint paint, float startX, float startY, float endX, float endY) {
        super(id, creatorId);
        this.paint = paint;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    @Override
    public boolean disposable() {
        return false;
    }

    @Override
    public void draw(Canvas canvas, Coordinate coordinate) {
        try {
            drawShape(canvas, coordinate);
        } catch (Throwable e) {
            LogUtil.e("Record", e.getMessage(), e);
        }
    }

    protected abstract void drawShape(Canvas canvas, Coordinate coordinate);

    /**
     * The canvas box spanned by the two points.
     */
    protected void box(Coordinate coordinate, RectF box) {
        box.set(coordinate.standardX2CanvasX(Math.min(startX, endX)), coordinate.standardY2CanvasY(Math.min(startY, endY)),
                coordinate.standardX2CanvasX(Math.max(startX, endX)), coordinate.standardY2CanvasY(Math.max(startY, endY)));
    }
}
