/*
 * Base for single-point photo touch events, carrying a position and the photo rectangle as left,
 * top, width and height. doEvent runs the data change in a fixed order and sends only while the
 * event data marks a photo touch. For the current user, the rectangle is filled from the photo
 * record's corners after the change. For another user, it is written back into the event data
 * before the change, so the rectangle one copy records is the one another user's copy restores.
 */
package com.torritix.bdf.whiteboard.event;

public abstract class PhotoTouchEvent extends PageEvent {

    private float x;

    private float y;

    private float left;

    private float top;

    private float width;

    private float height;

    public PhotoTouchEvent() {
    }

    public PhotoTouchEvent(String userId, float x, float y) {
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

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public void doEvent() {
        // Order matters: state is updated before and after the action, sending depends on
        // isInPhoto as those steps leave it, and postSend runs whether or not anything was sent.
        preChangeEventData();
        doAction();
        postChangeEventData();
        if (getEventData().isInPhoto()) {
            sendEvent();
        }
        postSend();
    }

    @Override
    protected void preChangeEventData() {
        super.preChangeEventData();
        if (!getEventData().isCurrentUser()) {
            //restore current rect
            getEventData().setPhotoLeft(this.left);
            getEventData().setPhotoTop(this.top);
            getEventData().setPhotoWidth(this.width);
            getEventData().setPhotoHeight(this.height);
        }

        // Every user's copy sets the current point, while only other users' copies overwrite the
        // photo rectangle.
        getEventData().setCurX1(this.x);
        getEventData().setCurY1(this.y);

    }

    @Override
    protected void postChangeEventData() {
        if (getEventData().isInPhoto() && getEventData().getCurRecord() != null
                && getEventData().getCurRecord() instanceof com.torritix.bdf.whiteboard.record.PhotoRecord) {
            //在图片中，且有图片时才做处理！
            if(getEventData().isCurrentUser()) {
                com.torritix.bdf.whiteboard.record.PhotoRecord photoRecord = (com.torritix.bdf.whiteboard.record.PhotoRecord) getEventData().getCurRecord();
                // For example, corners with [0]=10, [1]=20, [2]=110 and [5]=80 give left 10, top
                // 20, width 100 and height 60.
                float[] photoCorners = photoRecord.calculateCorners();
                this.left = photoCorners[0];
                this.top = photoCorners[1];
                this.width = photoCorners[2] - photoCorners[0];
                this.height = photoCorners[5] - photoCorners[1];
            }
        }
        super.postChangeEventData();
        // Set after super so the point just handled becomes the previous point for the next event.
        getEventData().setPreX1(getEventData().getCurX1());
        getEventData().setPreY1(getEventData().getCurY1());
    }

    /**
     * Empty hook that runs at the end of doEvent for subclasses to override.
     */
    protected void postSend() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhotoTouchEvent that = (PhotoTouchEvent) o;

        // Equality uses only x and y, so the rectangle fields and anything held by PageEvent are
        // ignored.
        if (Float.compare(that.x, x) != 0) return false;
        return Float.compare(that.y, y) == 0;
    }

    @Override
    public int hashCode() {
        // Both +0.0f and -0.0f compare equal to +0.0f and hash to 0; other values hash by their
        // float bits, combined with the usual 31 multiplier.
        int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        return result;
    }
}
