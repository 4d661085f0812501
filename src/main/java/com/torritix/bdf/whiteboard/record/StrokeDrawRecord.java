/*
 * Records a freehand stroke as a list of points in input units, a bounding box in the same units,
 * and a smoothed Path built through coordinate.standardX2RealX and standardY2RealY. A stroke is
 * built by down followed by lineTo calls, either live or by replaying a saved list in the first
 * constructor. draw renders a lone dot until the first lineTo, and after that the path shifted by
 * the coordinate's local origin. The finish and cache flags are only stored for callers.
 */
package com.torritix.bdf.whiteboard.record;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.data.Coordinate;
import com.torritix.bdf.whiteboard.graphics.Point;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.LinkedList;
import java.util.List;

public class StrokeDrawRecord extends Record implements StrokeRecord {
    
    private final int color;
    
    private final float size;
    
    /**
     * The caller's paint, used as is by draw; color and size are kept only for their getters.
     */
    private final Paint paint;
    
    private final Path path;
    
    private final Path destPath;
    
    private final List<Point> points;
    
    private final RectF rect;
    
    /**
     * Stays true until the first lineTo, because a one-point stroke has no path segment and is
     * drawn with drawPoint.
     */
    private boolean isPoint = true;
    
    private boolean isFinish = false;
    
    private boolean isCache = false;
    
    /**
     * Replays rpoints: the first point is a down and each later one a lineTo from its predecessor,
     * so an empty list leaves a stroke that draws nothing.
     */
    public StrokeDrawRecord(String id, String creatorId, Paint paint, int color, float size, Coordinate coordinate, List<Point> rpoints) {
        this(id, creatorId, paint, color, size);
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
    
    public StrokeDrawRecord(String id, String creatorId, Paint paint, int color, float size) {
        super(id, creatorId);
        this.color = color;
        this.size = size;
        this.paint = paint;
        this.path = new Path();
        this.destPath = new Path();
        this.points = new LinkedList<Point>();
        this.rect = new RectF();
    }
    
    @Override
    public RecordType recordType() {
        return RecordType.STROKE_DRAW;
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
                // Writes a shifted copy into destPath, so path itself keeps its own units across
                // redraws.
                path.offset(-coordinate.standardX2RealX(coordinate.localLeft()), -coordinate.standardY2RealY(coordinate.localTop()), destPath);
                canvas.drawPath(destPath, paint);
            }
        } catch (Throwable e) {
            LogUtil.e("Record", e.getMessage(), e);
        }
    }
    
    public int getColor() {
        return color;
    }
    
    public float getSize() {
        return size;
    }
    
    public List<Point> getPoints() {
        return points;
    }
    
    public RectF getRect() {
        return rect;
    }
    
    public void down(float downX, float downY, Coordinate coordinate) {
        points.add(new Point(downX, downY));
        // down restarts the bounding box at this point, and lineTo grows it.
        rect.set(downX, downY, downX, downY);
        path.moveTo(coordinate.standardX2RealX(downX), coordinate.standardY2RealY(downY));
    }
    
    public void lineTo(float preX, float preY, float curX, float curY, Coordinate coordinate) {
        points.add(new Point(curX, curY));
        resizeRect(curX, curY);
        // Smooths the stroke by curving toward the midpoint of the last two points; from the third
        // point on, setLastPoint first moves the previous endpoint to that midpoint. Example:
        // after down at (0,0), lineTo to (10,0) ends at (10,0); lineTo to (10,10) moves that end
        // to (10,5) and curves on to (10,10).
        float cx = coordinate.standardX2RealX(((preX + curX) / 2));
        float cy = coordinate.standardY2RealY(((preY + curY) / 2));
        float x = coordinate.standardX2RealX(curX);
        float y = coordinate.standardY2RealY(curY);
        if (points.size() > 2) {
            path.setLastPoint(cx, cy);
        }
        path.cubicTo(cx, cy, x, y, x, y);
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
     * Expands rect just enough to contain (curX, curY); down must already have set rect.
     */
    private void resizeRect(float curX, float curY) {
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
