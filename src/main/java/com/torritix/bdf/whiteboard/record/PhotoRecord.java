/*
 * Places a bitmap on the board inside a given box and keeps its placement as a matrix applied to
 * the bitmap's bounds. One constructor takes a ready bitmap; the other posts a Glide load to the
 * main thread, runs the same init when the bitmap arrives, and counts down the caller's latch
 * either way. Until a bitmap is set, draw, drawCurrent, translateTo, scaleTo, getScale and
 * calculateCorners do nothing or return defaults. destroy recycles the bitmap and makes a later
 * load discard its result.
 */
package com.torritix.bdf.whiteboard.record;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.data.Coordinate;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class PhotoRecord extends Record {

    /**
     * 是否可删除
     */
    public static final boolean deletable = false;

    /**
     * Bitmap bounds converted by coordinate.realX2StandardX and realY2StandardY, starting at the
     * origin; the matrix maps this rect to rect.
     */
    private RectF srcRect;

    private RectF rect;

    /**
     * 真实绘制区域
     */
    private RectF realRect;

    /**
     * Holds the fit scale, the initial offset and every later translateTo and scaleTo, applied in
     * that order.
     */
    private Matrix matrix;

    /**
     * Half and double the initial fit scale; these are only reported to callers, and nothing here
     * clamps to them.
     */
    private float minScale;

    private float maxScale;

    private Bitmap bitmap;

    private String url;

    /**
     * Set by destroy and checked when a load completes, so a bitmap that arrives after destroy is
     * recycled instead of installed.
     */
    private AtomicBoolean isDestroy = new AtomicBoolean(false);

    /**
     * Shared by all photos and created by the first init, so its stroke width comes from that
     * first coordinate.
     */
    private static Paint borderPaint;

    public static RectF markerDeleteRect = null;

    private static Bitmap deleteMarkBM = null;

    public PhotoRecord(String id, String creatorId, Bitmap bitmap, float left, float top, float width, float height, String url, Coordinate coordinate) {
        super(id, creatorId);
        init(bitmap, left, top, width, height, url, coordinate);
    }

    private void init(Bitmap bitmap, float left, float top, float width, float height, String url, Coordinate coordinate) {
        this.bitmap = bitmap;
        float bw = coordinate.realX2StandardX(bitmap.getWidth());
        float bh = coordinate.realY2StandardY(bitmap.getHeight());

        float scale;
        // Fits the bitmap inside width by height while keeping its aspect ratio, and the side that
        // would overflow decides the scale. Example: a 200 by 100 bitmap in a 100 by 100 box has
        // ratio 2, which is above 1, so scale is 100 / 200 = 0.5 and rect becomes 100 by 50 at
        // (left, top).
        if (bw / bh > width / height) {
            scale = width / bw;
        } else {
            scale = height / bh;
        }

        this.url = url;
        srcRect = new RectF(0, 0, bw, bh);
        rect = new RectF(0, 0, 0, 0);
        matrix = new Matrix();
        realRect = new RectF(0, 0, 0, 0);
        matrix.postTranslate(0, 0);
        matrix.postScale(scale, scale, 0, 0);
        matrix.postTranslate(left, top);
        matrix.mapRect(rect, srcRect);
        minScale = scale / 2;
        maxScale = scale * 2;

        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setColor(Color.BLUE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(coordinate.standardX2RealX(1.5f));
        }
    }

    public static void initDeleteMarkBM(Resources resource) {
        if (deleteMarkBM == null) {
        }
    }

    @Override
    public RecordType recordType() {
        return RecordType.PHOTO;
    }

    @Override
    public boolean disposable() {
        return false;
    }

    @Override
    public void draw(Canvas canvas, Coordinate coordinate) {
        if (bitmap == null) {
            return;
        }
        // realRect is reused by drawBorder, so draw must run before drawBorder.
        realRect.set(coordinate.standardX2CanvasX(rect.left),
                coordinate.standardY2CanvasY(rect.top),
                coordinate.standardX2CanvasX(rect.right),
                coordinate.standardY2CanvasY(rect.bottom));
        // The null source rect draws the whole bitmap stretched into realRect; drawing errors are
        // logged, not rethrown.
        try {
            canvas.drawBitmap(bitmap, null, realRect, null);
        } catch (Throwable e) {
            LogUtil.e("Record", e.getMessage(), e);
        }
    }

    /**
     * x and y are added to the current translation rather than replacing it, so callers pass the
     * movement since the last call.
     */
    public void translateTo(float x, float y) {
        if (bitmap != null) {
            matrix.postTranslate(x, y);
            matrix.mapRect(rect, srcRect);
        }
    }

    /**
     * Scales the current placement by sx and sy about (px, py), in the units of rect, and repeated
     * calls multiply. Example: two calls with 1.1 give 1.21 times the size.
     */
    public void scaleTo(float sx, float sy, float px, float py) {
        if (bitmap != null) {
            matrix.postScale(sx, sy, px, py);
            matrix.mapRect(rect, srcRect);
        }
    }

    @Override
    public void drawCurrent(Canvas canvas, Coordinate coordinate) {
        if (bitmap == null) {
            return;
        }
        try {
            draw(canvas, coordinate);
            drawBorder(canvas);
        } catch (Throwable e) {
            LogUtil.e("Record", e.getMessage(), e);
        }
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public RectF getRect() {
        return rect;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    /**
     * Reads the horizontal scale entry of the matrix, which is the fit scale multiplied by every
     * sx passed to scaleTo.
     */
    public float getScale() {
        if (bitmap == null) {
            return 1f;
        }
        float[] f = new float[9];
        matrix.getValues(f);
        return f[Matrix.MSCALE_X];
    }

    /**
     * After this the bitmap must not be drawn; the flag also makes a load that is still in flight
     * recycle its result.
     */
    public void destroy() {
        isDestroy.set(true);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 计算图片的四个角对应的坐标
     */
    public float[] calculateCorners() {
        // Returns ten values: x, y pairs for top-left, top-right, bottom-right and bottom-left,
        // then the center, all in rect's units. Without a bitmap every value is zero.
        if (bitmap == null) {
            return new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        } else {
            return new float[]{rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom, rect.centerX(), rect.centerY()};
        }
    }

    private void drawBorder(Canvas canvas) {
        canvas.drawRect(realRect, borderPaint);
    }

    private void drawMarks(Canvas canvas, Coordinate coordinate, float[] photoCorners) {
        // 与[2]也就是右上角对齐
        float deleteX = coordinate.standardX2RealX(photoCorners[2] - coordinate.localLeft());
        deleteX -= markerDeleteRect.width() / 2;

        float deleteY = coordinate.standardY2RealY(photoCorners[3] - coordinate.localTop());
        deleteY -= markerDeleteRect.height() / 2;
        markerDeleteRect.offsetTo(deleteX, deleteY);
        try {
            canvas.drawBitmap(deleteMarkBM, deleteX, deleteY, null);
        } catch (Throwable e) {
            LogUtil.e("Record", e.getMessage(), e);
        }
    }

    /**
     * The latch counts down once, when the bitmap arrives or the load fails. A failed load is not
     * retried and leaves the record without a bitmap.
     */
    private void loadImage(float left, float top, float width, float height, String url, Coordinate coordinate, CountDownLatch latch, Context context) {
        try {
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // The record was destroyed while the load ran, so the new bitmap is
                            // freed rather than kept.
                            if (isDestroy.get()) {
                                bitmap.recycle();
                            } else {
                                init(bitmap, left, top, width, height, url, coordinate);
                            }
                            // Counted down after init, so a thread waiting on the latch sees the
                            // record already placed.
                            latch.countDown();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            latch.countDown();
                        }
                    });
        } catch (Exception e1) {
            // If Glide throws while starting the request, the latch is still released so waiters
            // do not block forever.
            latch.countDown();
        }
    }

    /**
     * Every field except the ids stays unset until the load succeeds; the Glide request is started
     * from the main looper.
     */
    public PhotoRecord(String id, String creatorId, float left, float top, float width, float height, String url, Coordinate coordinate, CountDownLatch latch, Context context) {
        super(id, creatorId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadImage(left, top, width, height, url, coordinate, latch, context);
            }
        });

    }
}
