/*
 * Keeps the page view for subclasses and provides the helpers they call during a gesture:
 * clearRedo when a new action starts, addRecord to make a record current and store it, and
 * clearCurRecord when the gesture ends.
 */
package com.torritix.bdf.whiteboard.tool;

import com.torritix.bdf.whiteboard.data.EventData;
import com.torritix.bdf.whiteboard.data.PageData;
import com.torritix.bdf.whiteboard.record.Record;
import com.torritix.bdf.whiteboard.view.PageView;

/**
 * Base for drawing tools. Every gesture hook is a no-op, so subclasses override only what they
 * use, and tools are not scalable unless they say so.
 */
public abstract class RecordTool<T extends Record> {
    protected PageView view;

    public RecordTool(final PageView view) {
        this.view = view;
    }

    public void start(final PageData pageData, final EventData eventData, final String eventId) {

    }

    public void move(final PageData pageData, final EventData eventData) {

    }

    public void end(final PageData pageData, final EventData eventData) {

    }

    public void multiStart(final PageData pageData, final EventData eventData) {

    }

    public void multiMove(final PageData pageData, final EventData eventData) {

    }

    public void multiEnd(final PageData pageData, final EventData eventData) {

    }

    public boolean scalable() {
        return false;
    }

    protected void clearRedo(final PageData pageData) {
        // Drops all redo history; the shown tools call this when a new action starts, before a
        // record is made current.
        pageData.getRedoList().clear();
    }

    protected void addRecord(final PageData pageData, final EventData eventData, Record record) {
        // A null record is ignored. A disposable record becomes current but is not appended to the
        // page's record list. Appending holds the page write lock.
        if (record != null) {
            eventData.setCurRecord(record);
            if (!record.disposable()) {
                pageData.writeLock().lock();
                try {
                    pageData.getRecordList().add(record);
                } finally {
                    pageData.writeLock().unlock();
                }
            }
        }
    }

    protected void clearCurRecord(final EventData eventData) {
        eventData.setCurRecord(null);
    }
}
