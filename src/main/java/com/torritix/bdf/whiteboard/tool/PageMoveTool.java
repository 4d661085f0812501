/*
 * Pans the page by dragging. move shifts the standard offset opposite to the finger delta: with
 * left 100, previous x 50 and current x 80, newLeft is 100 - 80 + 50 = 70, so a 30 px drag to the
 * right moves the view 30 left. Offsets are clamped at zero, and for the local user also so the
 * canvas window stays inside the standard size.
 */
package com.torritix.bdf.whiteboard.tool;

import com.torritix.bdf.whiteboard.data.EventData;
import com.torritix.bdf.whiteboard.data.PageData;
import com.torritix.bdf.whiteboard.record.PageMoveRecord;
import com.torritix.bdf.whiteboard.view.PageView;

public class PageMoveTool extends RecordTool<PageMoveRecord> {

    public PageMoveTool(PageView view) {
        super(view);
    }

    @Override
    public void start(PageData pageData, EventData eventData, String strokeId) {
        // Unlike the laser record, this record gets no coordinate; the pan itself is applied in
        // move.
        PageMoveRecord record = new PageMoveRecord(strokeId, eventData.getUserId());
        addRecord(pageData, eventData, record);
    }

    @Override
    public void move(PageData pageData, EventData eventData) {
        float newLeft = pageData.getCoordinate().standardLeft() - eventData.getCurX1() + eventData.getPreX1();
        float newTop = pageData.getCoordinate().standardTop() - eventData.getCurY1() + eventData.getPreY1();

        if (newLeft < 0) {
            newLeft = 0;
        }
        if (newTop < 0) {
            newTop = 0;
        }

        // Remote users' pans are only clamped at zero, not against the standard size.
        if (eventData.isCurrentUser()) {
            float cw = pageData.getCoordinate().canvasWidth();
            float ch = pageData.getCoordinate().canvasHeight();
            if (newLeft + cw > pageData.getCoordinate().standardWidth()) {
                // For example, standardWidth 2000 and canvasWidth 800 cap newLeft at 1200.
                newLeft = pageData.getCoordinate().standardWidth() - cw;
            }
            if (newTop + ch > pageData.getCoordinate().standardHeight()) {
                newTop = pageData.getCoordinate().standardHeight() - ch;
            }

        }
        pageData.getCoordinate().setStandardPosition(newLeft, newTop);
    }

    @Override
    public void end(PageData pageData, EventData eventData) {
        clearCurRecord(eventData);
    }

}
