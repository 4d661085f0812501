/*
 * Draws a small overview map for pages of type BigPage: a translucent gray board in the
 * lower-right corner of the canvas, with a more opaque blue rectangle that shows which part of the
 * standard-sized page is visible. The board rectangle is sized on the first draw and kept in bRect
 * for later draws. The viewport rectangle is recomputed on every call from the page coordinate's
 * local offset and canvas size. Nothing is drawn for a null page or any other page type.
 */
package com.torritix.bdf.whiteboard.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.torritix.bdf.whiteboard.WhiteBoardType;
import com.torritix.bdf.whiteboard.data.PageData;
import com.torritix.bdf.whiteboard.view.PageView;

public class PageWatcherTool {
    private final PageView view;
    private final Paint bPaint;
    private final Paint paint;
    private final RectF bRect;
    private final RectF rect;
    /**
     * Board height as a fraction of the canvas real height; the width follows at a 4:3 ratio.
     */
    private final float scale = 0.25f;

    protected PageWatcherTool(final PageView view) {
        this.view = view;

        bPaint = new Paint();
        bPaint.setAntiAlias(true);
        bPaint.setFilterBitmap(true);
        bPaint.setDither(true);
        // Gray at alpha 100 out of 255, so the page stays visible beneath the board.
        bPaint.setColor(Color.argb(100, Color.red(Color.GRAY), Color.green(Color.GRAY), Color.blue(Color.GRAY)));
        bPaint.setStyle(Paint.Style.FILL);
        bPaint.setStrokeJoin(Paint.Join.ROUND);
        bPaint.setStrokeCap(Paint.Cap.ROUND);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(Color.argb(200, Color.red(Color.BLUE), Color.green(Color.BLUE), Color.blue(Color.BLUE)));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        rect = new RectF(0, 0, 0, 0);
        bRect = new RectF(0, 0, 0, 0);
    }

    protected void drawWatcher(Canvas canvas, final PageData pageData) {
        if (pageData == null || pageData.getPageType() != WhiteBoardType.BigPage) {
            return;
        }

        // A left edge of 0 means the board is not sized yet; once set, the rectangle is reused, so
        // later canvas size changes do not move it. Example: real size 1200 x 800 with margins 20
        // gives height 200, width about 266.7, left about 913.3 and top 580.
        if (bRect.left == 0) {
            final float width = pageData.getCoordinate().canvasRealHeight() * scale / 3f * 4f;
            final float height = pageData.getCoordinate().canvasRealHeight() * scale;
            final float left = pageData.getCoordinate().canvasRealWidth() - width - view.getWatcherMarginRight();
            final float top = pageData.getCoordinate().canvasRealHeight() - height - view.getWatcherMarginBottom();
            bRect.set(left, top, left + width, top + height);
            Log.i("WhiteBoard", "WatcherBoard: " + bRect.toShortString());
        }

        final float boardLeft = bRect.left;
        final float boardTop = bRect.top;
        final float boardWidth = bRect.width();
        final float boardHeight = bRect.height();

        // Offset and size are scaled from standard page units to board pixels; with standardWidth
        // 2000, localLeft 500 and a board 266.7 wide, left is about 66.7.
        final float left = pageData.getCoordinate().localLeft() / pageData.getCoordinate().standardWidth() * boardWidth;
        final float top = pageData.getCoordinate().localTop() / pageData.getCoordinate().standardHeight() * boardHeight;
        final float width = pageData.getCoordinate().canvasWidth() / pageData.getCoordinate().standardWidth() * boardWidth;
        final float height = pageData.getCoordinate().canvasHeight() / pageData.getCoordinate().standardHeight() * boardHeight;
        // Right and bottom are clamped to the board edges; left and top are not clamped.
        rect.set(boardLeft + left, boardTop + top,
                boardLeft + left + width > boardLeft + boardWidth ? boardLeft + boardWidth : boardLeft + left + width,
                boardTop + top + height > boardTop + boardHeight ? boardTop + boardHeight : boardTop + top + height);

        // Both rectangles are drawn into a full-canvas layer that restore() composites back onto
        // the canvas.
        canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRect(bRect, bPaint);
        canvas.drawRect(rect, paint);
        canvas.restore();
    }
}
