/*
 * Marks a page move among the records: it carries only its ids, draws nothing and reports itself
 * disposable.
 */
package com.torritix.bdf.whiteboard.record;

import android.graphics.Canvas;

import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.data.Coordinate;

public class PageMoveRecord extends Record {

    public PageMoveRecord(String id, String creatorId) {
        super(id, creatorId);
    }

    @Override
    public RecordType recordType() {
        return RecordType.PAGE_MOVE;
    }

    @Override
    public boolean disposable() {
        return true;
    }

    /**
     * Drawing does nothing, so the record has no visible effect on the canvas.
     */
    @Override
    public void draw(Canvas canvas, Coordinate coordinate) {
    }

}
