/*
 * Handles canvas-size coordination between the master and the other participants. On a get-size
 * event the master sends a CoordinationEvent carrying its user id and canvas size through the
 * view. On a coordination event a non-master stores that size as the master size, releases the
 * wait keyed by GetSizeEvent's simple name, and sets the shared clear flag so the stroke cache is
 * rebuilt.
 */
package com.torritix.bdf.whiteboard.tool;

import com.torritix.bdf.whiteboard.BDFWhiteboardEvent;
import com.torritix.bdf.whiteboard.data.CommonData;
import com.torritix.bdf.whiteboard.data.EventData;
import com.torritix.bdf.whiteboard.event.CoordinationEvent;
import com.torritix.bdf.whiteboard.event.GetSizeEvent;
import com.torritix.bdf.whiteboard.utils.CountDownUtil;
import com.torritix.bdf.whiteboard.view.PageView;

public class CommonTool {

    protected PageView view;
    protected CommonData commonData;

    public CommonTool(PageView view, CommonData commonData) {
        this.view = view;
        this.commonData = commonData;
    }

    public void doAction(BDFWhiteboardEvent event, EventData eventData) {
        if (event.getCode() == BDFWhiteboardEvent.EVENT_GET_SIZE) {
            if (commonData.isMaster()) {
                CoordinationEvent coordinationQuestionEvent = new CoordinationEvent(commonData.getUserId(), commonData.getCanvasWidth(), commonData.getCanvasHeight());
                // The outgoing event carries this tool and the requester's event data along with
                // it.
                coordinationQuestionEvent.setCommonTool(this);
                coordinationQuestionEvent.setEventData(eventData);
                sendEvent(coordinationQuestionEvent);
            }
        } else if (event.getCode() == BDFWhiteboardEvent.EVENT_COORDINATION) {
            if (!commonData.isMaster()) {
                CoordinationEvent coordinationAnswerEvent = (CoordinationEvent) event;
                commonData.setMasterSize(coordinationAnswerEvent.getWidth(), coordinationAnswerEvent.getHeight());
                // The key is the class simple name, so it must match whatever key the waiting side
                // counts down on.
                CountDownUtil.done(GetSizeEvent.class.getSimpleName());
                // DrawPageTool.drawStrokeCache consumes this flag with getAndSet and redraws every
                // finished stroke.
                commonData.getNeedClear().set(true);
            }
        }
    }

    public void sendEvent(BDFWhiteboardEvent event) {
        try {
            view.sendEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
