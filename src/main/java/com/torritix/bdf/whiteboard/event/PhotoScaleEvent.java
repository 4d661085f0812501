/*
 * Reports a changed scale factor during a multi-finger photo gesture, along with the touch points
 * it was measured from. For the current user in scale mode, chooseEvent drops a scale equal to the
 * stored one. Before scale mode, it turns a scale on the photo into a move touch event at the down
 * finger's position. preChangeEventData stores the scale in the event data.
 */
package com.torritix.bdf.whiteboard.event;

import com.torritix.bdf.whiteboard.view.TouchPoint;

public class PhotoScaleEvent extends PhotoMultiTouchEvent {

    private float scale;

    private TouchPoint[] points;

    public PhotoScaleEvent() {
    }

    public PhotoScaleEvent(String userId, float scale, TouchPoint[] points) {
        super(userId);
        this.scale = scale;
        this.points = points;
    }

    @Override
    public short getCode() {
        return 75;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    protected PageEvent chooseEvent() {
        // Compares by exact float equality: once 1.5 is stored, another 1.5 returns null while 1.6
        // keeps this event.
        PageEvent event = this;
        if (getEventData().isCurrentUser()) {
            //当前用户
            if (getEventData().isPhotoScale()) {
                //已经是缩放模式，比例没变就不需要再发送了。
                if (this.scale == getEventData().getScale()) {
                    //不需要改变
                    event = null;
                }
            } else {
                //不是缩放模式，先找到按下的手指，以它的位置转成触摸事件。
                if (getEventData().isInPhoto()) {
                    // Picks the touch point whose id equals the stored photo down id; its
                    // coordinates become the move position.
                    TouchPoint downPoint = null;
                    for (TouchPoint point : points) {
                        if (point.getId() == getEventData().getPhotoDownId()) {
                            downPoint = point;
                            break;
                        }
                    }
                    event = EventHelper.createTouchEvent(getEventData().getUserId(),
                            getEventData().getRecordType(), ACTION_MOVE, downPoint.getX(), downPoint.getY());
                } else {
                    event = null;
                }
            }
        }
        return event;
    }

    @Override
    protected void preChangeEventData() {
        super.preChangeEventData();
        // The stored value is the one later scale events compare against while scale mode is on.
        getEventData().setScale(scale);
    }
}
