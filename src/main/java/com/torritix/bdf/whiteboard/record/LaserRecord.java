/*
 * Draws a laser pointer as a translucent red dot that floats a fixed distance above the point
 * given to setCenter. Every instance draws the same static bitmap, which the first constructor
 * renders from its own radius, so that first radius fixes the dot's pixel size. The record is
 * disposable and keeps only its latest center, which draw converts through
 * coordinate.standardX2CanvasX and standardY2CanvasY.
 */
package com.torritix.bdf.whiteboard.record;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.data.Coordinate;
import com.netease.nim.uikit.common.util.log.LogUtil;

public class LaserRecord extends Record {

    private static final float RADIUS = 10;
    private static final float SUSPENSION_HEIGHT = 40;
    private static Bitmap bitmap;
    private final float radius;
    private final float suspensionHeight;
    private final Matrix matrix;
    private float centerX;
    private float centerY;

    public LaserRecord(String id, String creatorId, Coordinate coordinate) {
        super(id, creatorId);
        // Both fixed sizes are converted once through coordinate.standardX2RealX, so radius and
        // lift are in the units that draw compares against the canvas y.
        radius = coordinate.standardX2RealX(RADIUS);
        suspensionHeight = coordinate.standardX2RealX(SUSPENSION_HEIGHT);
        matrix = new Matrix();
        if (bitmap == null) {
            createBitmap(radius);
        }
    }

    @Override
    public RecordType recordType() {
        return RecordType.LASER;
    }

    @Override
    public boolean disposable() {
        return true;
    }

    @Override
    public void draw(Canvas canvas, Coordinate coordinate) {
        float x = coordinate.standardX2CanvasX(centerX);
        float y = coordinate.standardY2CanvasY(centerY);
        // Lifts the dot by suspensionHeight, or pins it to the top edge when there is no room.
        // Example: with radius 10 and lift 40, y 100 becomes 60, while y 30 becomes 10, so the
        // bitmap's top sits at 0.
        if (y < suspensionHeight) {
            y = radius;
        } else {
            y -= suspensionHeight;
        }
        // Subtracting radius centers the 2 by radius square bitmap on (x, y).
        matrix.setTranslate(x - radius, y - radius);
        try {
            canvas.drawBitmap(bitmap, matrix, null);
        } catch (Throwable e) {
            LogUtil.e("Record", e.getMessage(), e);
        }
    }

    public void setCenter(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    private void createBitmap(float radius) {
        // The square's radial gradient runs from red at alpha 0xDC in the center to red at alpha
        // 0x32 at the rim; the int cast drops any fractional pixel.
        bitmap = Bitmap.createBitmap((int) (radius * 2), (int) (radius * 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        canvas.drawColor(Color.TRANSPARENT);
        int startColor = Color.argb(0xDC, Color.red(Color.RED), Color.green(Color.RED), Color.blue(Color.RED));
        int endColor = Color.argb(0x32, Color.red(Color.RED), Color.green(Color.RED), Color.blue(Color.RED));
        paint.setShader(new RadialGradient(radius, radius, radius, startColor, endColor, Shader.TileMode.MIRROR));
        canvas.drawCircle(radius, radius, radius, paint);
    }

}
