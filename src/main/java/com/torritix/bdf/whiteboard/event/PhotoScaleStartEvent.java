/*
 * Starts a multi-finger gesture when another finger goes down at x, y with id downId. For the
 * current user with no photo gesture active, chooseEvent turns it into a start touch event. If the
 * finger lands inside the current photo, it switches the event data into scale mode. It returns
 * null when scale mode is already on or the finger is outside the photo. Other users' events pass
 * through unchanged.
 */
package com.torritix.bdf.whiteboard.event;

public class PhotoScaleStartEvent extends PhotoMultiTouchEvent {

    private float x;

    private float y;

    private int downId;

    public PhotoScaleStartEvent() {
    }

    public PhotoScaleStartEvent(String userId, float x, float y, int downId) {
        super(userId);
        this.x = x;
        this.y = y;
        this.downId = downId;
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

    public int getDownId() {
        return downId;
    }

    public void setDownId(int downId) {
        this.downId = downId;
    }

    @Override
    public short getCode() {
        return 73;
    }

    @Override
    protected PageEvent chooseEvent() {
        // Kept as this only for other users or when the finger starts scale mode; the conversion
        // to a touch start also carries downId.
        PageEvent event = this;
        if (getEventData().isCurrentUser()) {
            //当前用户
            if (getEventData().isInPhoto()) {
                //在图片上
                if (getEventData().isPhotoScale()) {
                    //是缩放模式，抑制这个事件的发送
                    event = null;
                } else {
                    // Scale mode is set here, during event selection, so a second start event that
                    // arrives while it is on returns null instead of starting again.
                    if (isInCurPhoto()) {
                        //在当前图片内，改变成缩放模式
                        getEventData().setPhotoScale(true);
                    } else {
                        //不在当前图片内，抑制事件
                        event = null;
                    }
                }
            } else {
                //不在图片上，将这个事件转换为start
                event = EventHelper.createTouchEvent(getEventData().getUserId(),
                        getEventData().getRecordType(), ACTION_START, x, y, this.downId);
            }
        }
        return event;
    }

    /**
     * Tests this event's own x, y against the current photo's rectangle, unlike the lift handler,
     * which tests each remaining finger.
     */
    private boolean isInCurPhoto() {
        float[] downPoint = new float[2];
        downPoint[0] = x;
        downPoint[1] = y;
        // A current record that is null (after a clear or undo) or not a photo holds no photo.
        if (!(getEventData().getCurRecord() instanceof com.torritix.bdf.whiteboard.record.PhotoRecord)) {
            return false;
        }
        com.torritix.bdf.whiteboard.record.PhotoRecord photoRecord = (com.torritix.bdf.whiteboard.record.PhotoRecord) getEventData().getCurRecord();
        return photoRecord.getRect().contains(downPoint[0], downPoint[1]);
    }
}
