/*
 * Base for canvas drawing actions: it holds a start point, a stop point, a color and a stroke
 * size, and subclasses supply drawing and movement.
 */
package com.torritix.beethoven.rts.doodle.action;

import android.graphics.Canvas;

public abstract class Action {

    protected float startX;
    protected float startY;

    protected float stopX;
    protected float stopY;

    protected int color = 0xFF000000;
    protected int size;

    Action(float curX, float curY, int color, int size) {
        startX = curX;
        startY = curY;
        // The stop point starts equal to the start point, so a new action has zero extent.
        stopX = startX;
        stopY = startY;
        this.color = color;
        this.size = size;
    }

    public boolean isSequentialAction() {
        return false;
    }

    public void onStart(Canvas canvas) {

    }

    public abstract void onDraw(Canvas canvas);

    public abstract void onMove(float curX, float curY);
}
