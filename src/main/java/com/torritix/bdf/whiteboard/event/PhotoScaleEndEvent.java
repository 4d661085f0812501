/*
 * Handles the lift of one finger while the current user works a photo with several fingers, and
 * decides from the shared event data and the fingers still down whether to keep, drop or replace
 * the event. The constructor supplies the lifted position and id along with the remaining touch
 * points. chooseEvent reads and updates the photo flags, the down-finger id and the previous point
 * in the event data. It uses the current photo record's rectangle to test which remaining fingers
 * lie on the photo. Events for other users pass through unchanged.
 */
package com.torritix.bdf.whiteboard.event;

import com.torritix.bdf.whiteboard.graphics.Point;
import com.torritix.bdf.whiteboard.view.TouchPoint;

import java.util.ArrayList;
import java.util.List;

public class PhotoScaleEndEvent extends PhotoMultiTouchEvent {

    private float x;

    private float y;

    private int upId;

    /**
     * Fingers still down after the lift; both branches of chooseEvent treat null the same as an
     * empty array.
     */
    private TouchPoint[] others;

    public PhotoScaleEndEvent() {
    }

    public PhotoScaleEndEvent(String userId, float x, float y, int upId, TouchPoint[] others) {
        super(userId);
        this.x = x;
        this.y = y;
        this.upId = upId;
        this.others = others;
    }

    public int getUpId() {
        return upId;
    }

    public void setUpId(int upId) {
        this.upId = upId;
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

    public TouchPoint[] getOthers() {
        return others;
    }

    public void setOthers(TouchPoint[] others) {
        this.others = others;
    }

    @Override
    public short getCode() {
        return 76;
    }

    @Override
    protected PageEvent chooseEvent() {
        // Starts as this event, so an event for another user, or a scale end that leaves exactly
        // one finger on the photo, is returned unchanged.
        PageEvent event = this;
        if (getEventData().isCurrentUser()) {
            //当前用户
            if (getEventData().isInPhoto()) {
                //在图片上
                if (getEventData().isPhotoScale()) {
                    //缩放
                    //需要判断剩下的手指是否在图片上。如果在，则需要得到下一个在图片上的手指。
                    List<TouchPoint> inPhotoPoints = new ArrayList<>();
                    // Collects every remaining finger inside the current photo. With three fingers
                    // left and two of them on the photo, the list has two entries and the last
                    // branch returns null, because scaling goes on.
                    if (others != null) {
                        for (TouchPoint p : others) {
                            if (isInCurPhoto(p)) {
                                inPhotoPoints.add(p);
                            }
                        }
                    }
                    if (inPhotoPoints.isEmpty()) {
                        //没有了，结束缩放，转为触摸事件
                        getEventData().setInPhoto(false);
                        getEventData().setPhotoScale(false);
                        event = EventHelper.createTouchEvent(getEventData().getUserId(),
                                getEventData().getRecordType(), ACTION_END, this.x, this.y);
                    } else if (inPhotoPoints.size() == 1) {
                        //剩下的那个点在图片上
                        getEventData().setPhotoScale(false);
                        // The single remaining finger becomes the down finger, and its position
                        // becomes the previous point, so later moves are measured from where it is
                        // now rather than from the lifted finger.
                        getEventData().setPhotoDownId(inPhotoPoints.get(0).getId());
                        getEventData().setPreX1(inPhotoPoints.get(0).getX());
                        getEventData().setPreY1(inPhotoPoints.get(0).getY());
                    } else {
                        //大于1
                        event = null;
                    }
                } else {
                    //移动
                    if (upId == getEventData().getPhotoDownId()) {
                        //抬起的是在图片上按下的手指
                        TouchPoint inPhotoPoint = null;
                        // Only when the lifted finger is the one the photo move started with does
                        // a successor matter; the first remaining finger inside the photo, in
                        // array order, is taken.
                        if (others != null) {
                            for (TouchPoint p : others) {
                                if (isInCurPhoto(p)) {
                                    inPhotoPoint = p;
                                    break;
                                }
                            }
                        }
                        // With no finger left on the photo the gesture ends as a touch end at the
                        // lifted position; otherwise the found finger takes over as the down
                        // finger and no event is returned.
                        if (inPhotoPoint == null) {
                            event = EventHelper.createTouchEvent(getEventData().getUserId(),
                                    getEventData().getRecordType(), ACTION_END, this.x, this.y);
                        } else {
                            getEventData().setPhotoDownId(inPhotoPoint.getId());
                            getEventData().setPreX1(inPhotoPoint.getX());
                            getEventData().setPreY1(inPhotoPoint.getY());
                            event = null;
                        }
                    } else {
                        // A finger other than the move's down finger was lifted, so the move
                        // carries on with no event.
                        event = null;
                    }

                }
            } else {
                //不在图片上，抑制事件
                event = null;
            }
        }
        return event;
    }

    /**
     * A current record that is null (after a clear or undo) or not a photo holds no point.
     */
    private boolean isInCurPhoto(Point point) {
        float[] downPoint = new float[2];
        downPoint[0] = point.getX();
        downPoint[1] = point.getY();
        if (!(getEventData().getCurRecord() instanceof com.torritix.bdf.whiteboard.record.PhotoRecord)) {
            return false;
        }
        com.torritix.bdf.whiteboard.record.PhotoRecord photoRecord = (com.torritix.bdf.whiteboard.record.PhotoRecord) getEventData().getCurRecord();
        return photoRecord.getRect().contains(downPoint[0], downPoint[1]);
    }
}
