/*
 * Base for events carrying one touch point. Before the event data changes, the point becomes the
 * current point; afterwards, the current point is copied to the previous one. Equality holds only
 * for the same class with equal x and y.
 */
package com.torritix.bdf.whiteboard.event;

public abstract class TouchEvent extends PageEvent {

    private float x;

    private float y;

    public TouchEvent() {
    }

    public TouchEvent(String userId, float x, float y) {
        super(userId);
        this.x = x;
        this.y = y;
    }



    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    protected void preChangeEventData() {
        getEventData().setCurX1(x);
        getEventData().setCurY1(y);
    }

    @Override
    protected void postChangeEventData() {
        getEventData().setPreX1(getEventData().getCurX1());
        getEventData().setPreY1(getEventData().getCurY1());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TouchEvent that = (TouchEvent) o;

        if (Float.compare(that.x, x) != 0) return false;
        return Float.compare(that.y, y) == 0;

    }

    @Override
    public int hashCode() {
        // Both +0.0f and -0.0f hash to 0, while Float.compare treats them as unequal; unequal
        // objects sharing a hash keeps equals and hashCode consistent.
        int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        return result;
    }
}
