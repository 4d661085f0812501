/*
 * Places, selects, moves and scales photo records on a page. createPhotoRecord builds a record;
 * for the local user it covers the visible area and reports that placement through the event,
 * while remote photos take their bounds from the event. start picks the photo to work on and
 * stores it as the current record in EventData. move and multiMove then act on that record,
 * applying touch deltas and pinch factors for the local user and copying the target bounds held in
 * EventData for other users. Record list lookups hold the page read lock, and setting the current
 * record holds the write lock.
 */
package com.torritix.bdf.whiteboard.tool;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.data.EventData;
import com.torritix.bdf.whiteboard.data.PageData;
import com.torritix.bdf.whiteboard.event.AddPhotoEvent;
import com.torritix.bdf.whiteboard.record.PhotoRecord;
import com.torritix.bdf.whiteboard.record.Record;
import com.torritix.bdf.whiteboard.view.PageView;

public class PhotoRecordTool extends RecordTool<PhotoRecord> {
    public PhotoRecordTool(final PageView view) {
        super(view);

        PhotoRecord.initDeleteMarkBM(view.getResources());
    }

    @NonNull
    public PhotoRecord createPhotoRecord(final PageData pageData, final EventData eventData, final String url, final Bitmap bitmap,
                                          final AddPhotoEvent event) {
        final PhotoRecord photoRecord;
        // A local photo is placed over the visible region, using the local offset as its top-left
        // and the canvas size as its extent.
        if (eventData.isCurrentUser()) {
            photoRecord = new PhotoRecord(event.getRecordId(), eventData.getUserId(),
                    bitmap, pageData.getCoordinate().localLeft(), pageData.getCoordinate().localTop(),
                    pageData.getCoordinate().canvasWidth(), pageData.getCoordinate().canvasHeight(),
                    url, pageData.getCoordinate());
        } else {
            // A remote photo takes the bounds carried by the event.
            photoRecord = new PhotoRecord(event.getRecordId(), eventData.getUserId(),
                    bitmap, event.getLeft(), event.getTop(), event.getWidth(), event.getHeight(),
                    url, pageData.getCoordinate());
        }

        // The local placement is written into the event before sending, filling the same fields
        // the remote branch above reads.
        if (eventData.isCurrentUser()) {
            /*设置事件的四个标准点的坐标*/
            event.setLeft(pageData.getCoordinate().localLeft());
            event.setTop(pageData.getCoordinate().localTop());
            event.setWidth(pageData.getCoordinate().canvasWidth());
            event.setHeight(pageData.getCoordinate().canvasHeight());
            event.sendEvent();
        }
        return photoRecord;
    }

    @Override
    public void start(final PageData pageData, final EventData eventData, final String eventId) {
        if (eventData.isCurrentUser()) {
            final float[] downPoint = {eventData.getDownX1(), eventData.getDownY1()};
            // Touching inside the photo that is already current keeps it selected and returns
            // without clearing the redo list.
            if (isInPhotoRect(eventData.getCurRecord(), downPoint)) {
                eventData.setInPhoto(true);
                return;
            }

            // Otherwise the topmost photo under the point is chosen; a miss marks the gesture as
            // outside any photo, so move() ignores it.
            PhotoRecord photoRecord = selectPhoto(pageData, downPoint);
            if (photoRecord != null) {
                eventData.setInPhoto(true);
            } else {
                eventData.setInPhoto(false);
                return;
            }

            // Redo history is cleared only once a photo has actually been selected.
            clearRedo(pageData);
            setCurPhotoRecord(pageData, eventData, photoRecord);
        } else {
            // For other users the eventId is matched against record ids; on a miss inPhoto is left
            // as it was and nothing else happens.
            PhotoRecord photoRecord = selectPhoto(pageData, eventId);
            if (photoRecord != null) {
                eventData.setInPhoto(true);
            } else {
                return;
            }

            clearRedo(pageData);
            setCurPhotoRecord(pageData, eventData, photoRecord);
        }
    }

    @Override
    public void move(final PageData pageData, final EventData eventData) {
        if (eventData.getCurRecord() == null || !eventData.isInPhoto()) {
            return;
        }

        final PhotoRecord photoRecord = (PhotoRecord) eventData.getCurRecord();
        if (eventData.isCurrentUser()) {
            // Local drags move by the pointer delta since the last event; for example, previous
            // (100, 100) and current (110, 95) translate by (10, -5).
            photoRecord.translateTo(eventData.getCurX1() - eventData.getPreX1(), eventData.getCurY1() - eventData.getPreY1());
        } else {
            changePhotoSize(pageData, eventData, photoRecord);
        }
    }

    @Override
    public void multiStart(final PageData pageData, final EventData eventData) {

    }

    @Override
    public void multiMove(final PageData pageData, final EventData eventData) {
        if (eventData.getCurRecord() == null) {
            return;
        }
        final PhotoRecord photoRecord = (PhotoRecord) eventData.getCurRecord();
        if (eventData.isCurrentUser()) {
            if (eventData.isPhotoScale()) {
                final float curScale = photoRecord.getScale();
                final float eventScale = eventData.getScale();
                // Growing is allowed only while below the maximum scale, and shrinking only while
                // above the minimum; a factor of exactly 1.0 does neither. At the maximum, 1.1 is
                // skipped but 0.9 is applied.
                if ((curScale < photoRecord.getMaxScale() && eventScale > 1.0f) || (curScale > photoRecord.getMinScale() && eventScale < 1.0f)) {
                    final float[] points = photoRecord.calculateCorners();
                    // The pivot is the point held at indices 8 and 9 of the corner array.
                    photoRecord.scaleTo(eventScale, eventScale, points[8], points[9]);
                }
            }
        } else {
            changePhotoSize(pageData, eventData, photoRecord);
        }
    }

    @Override
    public void multiEnd(final PageData pageData, final EventData eventData) {

    }

    @Override
    public void end(final PageData pageData, final EventData eventData) {

    }

    @Override
    public boolean scalable() {
        return true;
    }

    private void changePhotoSize(final PageData pageData, final EventData eventData, final PhotoRecord photoRecord) {
        // Corner indices 0 and 1 give the top-left, index 2 the right x and index 5 the bottom y.
        final float[] points = photoRecord.calculateCorners();
        final float left = points[0];
        final float top = points[1];
        final float width = points[2] - points[0];
        final float height = points[5] - points[1];

        // The photo is moved first so its top-left matches the target, then scaled around that
        // same point so the top-left stays in place.
        if (left != eventData.getPhotoLeft() || top != eventData.getPhotoTop()) {
            photoRecord.translateTo(eventData.getPhotoLeft() - left, eventData.getPhotoTop() - top);
        }
        if (width != eventData.getPhotoWidth() || height != eventData.getPhotoHeight()) {
            // One factor taken from the widths keeps the aspect ratio; a height difference only
            // triggers the rescale. Example: current width 200 and target 300 give 1.5 on both
            // axes.
            final float scale = eventData.getPhotoWidth() / width;
            photoRecord.scaleTo(scale, scale, eventData.getPhotoLeft(), eventData.getPhotoTop());
        }
    }

    private void setCurPhotoRecord(final PageData pageData, final EventData eventData, final PhotoRecord photoRecord) {
        pageData.writeLock().lock();
        try {
            eventData.setCurRecord(photoRecord);
        } finally {
            pageData.writeLock().unlock();
        }
    }

    private boolean isInMarkRect(final PageData pageData, final EventData eventData, final float x, final float y) {
        boolean inMark = false;
        if (PhotoRecord.markerDeleteRect != null && PhotoRecord.markerDeleteRect.contains(x, y)) {
            inMark = true;
            pageData.writeLock().lock();
            try {
                pageData.getRecordList().remove(eventData.getCurRecord());
                eventData.setCurRecord(null);
            } finally {
                pageData.writeLock().unlock();
            }
        }
        return inMark;
    }

    private boolean isInPhotoRect(final Record curRecord, final float[] downPoint) {
        if (curRecord != null && curRecord instanceof PhotoRecord) {
            final PhotoRecord curPhotoRecord = (PhotoRecord) curRecord;
            // A photo whose image never loaded has no rect and cannot be hit.
            if (curPhotoRecord.getRect() != null && curPhotoRecord.getRect().contains(downPoint[0], downPoint[1])) {
                return true;
            }
        }
        return false;
    }

    /*是否选择了图片，如果选择了则返回PhotoRecord*/
    private PhotoRecord selectPhoto(final PageData pageData, final float[] downPoint) {
        PhotoRecord photoRecord = null;
        /*查看记录，确定选中的记录*/
        pageData.readLock().lock();
        try {
            // Scanning from the end of the list returns the most recently added photo when several
            // overlap the point.
            for (int i = pageData.getRecordList().size() - 1; i >= 0; i--) {
                Record tmpRecord = pageData.getRecordList().get(i);
                // Only records reporting RecordType.PHOTO are hit-tested.
                if (tmpRecord.recordType() != RecordType.PHOTO) {
                    continue;
                }

                if (isInPhotoRect(tmpRecord, downPoint)) {
                    photoRecord = (PhotoRecord) tmpRecord;
                    break;
                }
            }
        } finally {
            pageData.readLock().unlock();
        }
        return photoRecord;
    }

    private PhotoRecord selectPhoto(final PageData pageData, final String eventId) {
        pageData.readLock().lock();
        try {
            for (Record record : pageData.getRecordList()) {
                if (record.recordType() == RecordType.PHOTO && record.getId().equals(eventId)) {
                    // Returning inside the try still releases the read lock through the finally
                    // block.
                    return (PhotoRecord) record;
                }
            }
        } finally {
            pageData.readLock().unlock();
        }
        return null;
    }
}
