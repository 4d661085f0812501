package com.torritix.bdf.whiteboard.record;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.data.Coordinate;
import com.netease.nim.uikit.common.util.log.LogUtil;

/**
 * Ellipse inscribed in the box spanned by the start and end points. Points are in standard units and
 * mapped to the canvas when drawn.
 */
public class GraphCircleRecord extends Record {

    private final Paint paint;

    private final float startX;

    private final float startY;

    private final float endX;

    private final float endY;

    private final RectF oval;

    public GraphCircleRecord(String id, String createrId, Paint paint, float startX, float startY, float endX, float endY) {
        super(id, createrId);
        this.paint = paint;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.oval = new RectF();
    }

    @Override
    public RecordType recordType() {
        return RecordType.GRAPH_CIRCLE;
    }

    @Override
    public boolean disposable() {
        return false;
    }

    @Override
    public void draw(Canvas canvas, Coordinate coordinate) {
        try {
            oval.set(coordinate.standardX2CanvasX(Math.min(startX, endX)), coordinate.standardY2CanvasY(Math.min(startY, endY)),
                    coordinate.standardX2CanvasX(Math.max(startX, endX)), coordinate.standardY2CanvasY(Math.max(startY, endY)));
            canvas.drawOval(oval, paint);
        } catch (Throwable e) {
            LogUtil.e("Record", e.getMessage(), e);
        }
    }
}
