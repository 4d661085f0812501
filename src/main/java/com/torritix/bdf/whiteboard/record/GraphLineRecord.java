package com.torritix.bdf.whiteboard.record;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.data.Coordinate;
import com.netease.nim.uikit.common.util.log.LogUtil;

/**
 * Straight line from the start point to the end point. Points are in standard units and
 * mapped to the canvas when drawn.
 */
public class GraphLineRecord extends Record {

    private final Paint paint;

    private final float startX;

    private final float startY;

    private final float endX;

    private final float endY;

    public GraphLineRecord(String id, String createrId, Paint paint, float startX, float startY, float endX, float endY) {
        super(id, createrId);
        this.paint = paint;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    @Override
    public RecordType recordType() {
        return RecordType.GRAPH_LINE;
    }

    @Override
    public boolean disposable() {
        return false;
    }

    @Override
    public void draw(Canvas canvas, Coordinate coordinate) {
        try {
            canvas.drawLine(coordinate.standardX2CanvasX(startX), coordinate.standardY2CanvasY(startY),
                    coordinate.standardX2CanvasX(endX), coordinate.standardY2CanvasY(endY), paint);
        } catch (Throwable e) {
            LogUtil.e("Record", e.getMessage(), e);
        }
    }
}
