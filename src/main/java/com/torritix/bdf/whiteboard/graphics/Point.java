package com.torritix.bdf.whiteboard.graphics;

/**
 * A point in standard units. Left open for subclasses such as the view's TouchPoint.
 */
public class Point {

    private final float x;

    private final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
