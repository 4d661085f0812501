/*
 * Records an eraser stroke in the same way as a freehand stroke: points and a bounding box in
 * input units, a path built through coordinate.standardX2RealX and standardY2RealY, and a draw
 * that paints a dot or the path shifted by the local origin with the caller's paint. In addition,
 * each down or lineTo moves a shared outlineRect to a square of side size around the newest point
 * in canvas units. drawCurrent then draws a red circle in that square and logs its bounds.
 */
package com.torritix.bdf.whiteboard.record;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.data.Coordinate;
import com.torritix.bdf.whiteboard.graphics.Point;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.LinkedList;
import java.util.List;

public class StrokeEraserRecord extends Record implements StrokeRecord {

    /**
     * Eraser diameter in input units; it also sets the size of the outline circle.
     */
    private final float size;

    private final Paint paint;

    private final Path path;

    private final Path destPath;

    private final List<Point> points;

    private final RectF rect;

    private boolean isPoint = true;

    private boolean isFinish = false;

    private boolean isCache = false;

    /**
     * outlinePaint and outlineRect are shared by all instances and created once. outlineRect
     * reflects whichever eraser moved last.
     */
    private static Paint outlinePaint;

    private static RectF outlineRect;

    /**
     * Replaying also moves the shared outlineRect to the last replayed point.
     */
    public StrokeEraserRecord(String id, String creatorId, Paint paint, Coordinate coordinate, float size, List<Point> rpoints) {
        // Replays rpoints with one down and then a lineTo from each predecessor; an empty list
        // leaves an empty stroke.
        this(id, creatorId, paint, coordinate, size);
        Point last = null;
        for (int i = 0; i < rpoints.size(); ++i) {
            Point pi = rpoints.get(i);
            if (i == 0) {
                down(pi.getX(), pi.getY(), coordinate);
            } else {
                lineTo(last.getX(), last.getY(), pi.getX(), pi.getY(), coordinate);
            }
            last = pi;
        }
    }

    public StrokeEraserRecord(String id, String creatorId, Paint paint, Coordinate coordinate, float size) {
        super(id, creatorId);

        this.size = size;
        this.paint = paint;
        this.path = new Path();
        this.destPath = new Path();
        this.points = new LinkedList<Point>();
        this.rect = new RectF();
        // Only the first instance builds the shared paint and rect, so the stroke width of 1
        // converted unit follows that instance's coordinate.
        if (outlinePaint == null) {
            outlineRect = new RectF();
            outlinePaint = new Paint();
            outlinePaint.setAntiAlias(true);
            outlinePaint.setFilterBitmap(true);
            outlinePaint.setDither(true);
            outlinePaint.setColor(Color.RED);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeJoin(Paint.Join.ROUND);
            outlinePaint.setStrokeCap(Paint.Cap.ROUND);
            outlinePaint.setStrokeWidth(coordinate.standardX2RealX(1));
        }
    }

    @Override
    public RecordType recordType() {
        return RecordType.STROKE_ERASER;
    }

    @Override
    public boolean disposable() {
        return false;
    }

    @Override
    public void draw(Canvas canvas, Coordinate coordinate) {
        try {
            if (isPoint) {
                if (!points.isEmpty()) {
                    Point point = points.get(0);
                    canvas.drawPoint(coordinate.standardX2CanvasX(point.getX()), coordinate.standardY2CanvasY(point.getY()), paint);
                }
            } else {
                destPath.reset();
                // destPath receives the shifted copy, which leaves path unchanged for the next
                // redraw.
                path.offset(-coordinate.standardX2RealX(coordinate.localLeft()), -coordinate.standardY2RealY(coordinate.localTop()), destPath);
                canvas.drawPath(destPath, paint);
            }
        } catch (Throwable e) {
            LogUtil.e("Record", e.getMessage(), e);
        }
    }

    @Override
    public void drawCurrent(Canvas canvas, Coordinate coordinate) {
        // Draws only the shared outline, so the result is the same whichever eraser instance is
        // called, and it logs the bounds on every call.
        canvas.drawOval(outlineRect, outlinePaint);
        Log.i("WhiteBoard", outlineRect.toShortString());
    }

    public float getSize() {
        return size;
    }

    public RectF getRect() {
        return rect;
    }

    public List<Point> getPoints() {
        return points;
    }

    public void down(float downX, float downY, Coordinate coordinate) {
        points.add(new Point(downX, downY));
        rect.set(downX, downY, downX, downY);
        // Centers a size by size box on the point, using the canvas conversion for the center and
        // the real conversion for the half-size. Example: if the point maps to canvas (100, 100)
        // and size / 2 converts to 10, outlineRect becomes 90, 90, 110, 110.
        outlineRect.set(coordinate.standardX2CanvasX(downX) - coordinate.standardX2RealX(size / 2), coordinate.standardY2CanvasY(downY) - coordinate.standardY2RealY(size / 2), coordinate.standardX2CanvasX(downX) + coordinate.standardX2RealX(size / 2), coordinate.standardY2CanvasY(downY) + coordinate.standardY2RealY(size / 2));
        path.moveTo(coordinate.standardX2RealX(downX), coordinate.standardY2RealY(downY));
    }

    public void lineTo(float preX, float preY, float curX, float curY, Coordinate coordinate) {
        points.add(new Point(curX, curY));
        resizeRect(curX, curY);
        outlineRect.set(coordinate.standardX2CanvasX(curX) - coordinate.standardX2RealX(size / 2), coordinate.standardY2CanvasY(curY) - coordinate.standardY2RealY(size / 2), coordinate.standardX2CanvasX(curX) + coordinate.standardX2RealX(size / 2), coordinate.standardY2CanvasY(curY) + coordinate.standardY2RealY(size / 2));
        // pre is the control point. When pre is also the path's current end, as in the replay
        // constructor, the control coincides with the start and the segment runs straight from pre
        // to cur.
        path.quadTo(coordinate.standardX2RealX(preX), coordinate.standardY2RealY(preY), coordinate.standardX2RealX(curX), coordinate.standardY2RealY(curY));
        // The second point switches draw from the single dot to the path.
        isPoint = false;
    }

    @Override
    public boolean isFinish() {
        return isFinish;
    }

    @Override
    public boolean isCache() {
        return isCache;
    }

    @Override
    public void finish() {
        isFinish = true;
    }

    @Override
    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }

    /**
     * Grows rect to include the point; down must have set rect first.
     */
    private void resizeRect(final float curX, final float curY) {
        float left = rect.left;
        float top = rect.top;
        float right = rect.right;
        float bottom = rect.bottom;
        if (left > curX) {
            left = curX;
        }
        if (right < curX) {
            right = curX;
        }
        if (top > curY) {
            top = curY;
        }
        if (bottom < curY) {
            bottom = curY;
        }
        rect.set(left, top, right, bottom);
    }

}
