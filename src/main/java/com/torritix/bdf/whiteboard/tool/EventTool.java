/*
 * Queues whiteboard events onto one shared single-thread executor, so they run one at a time in
 * submission order, after attaching the tools and data each event needs. addPageEvent also drops a
 * local user's page event when it equals the last event queued for that user id.
 */
package com.torritix.bdf.whiteboard.tool;

import com.torritix.bdf.whiteboard.BDFWhiteboardEvent;
import com.torritix.bdf.whiteboard.data.CommonData;
import com.torritix.bdf.whiteboard.data.EventData;
import com.torritix.bdf.whiteboard.data.PageData;
import com.torritix.bdf.whiteboard.event.PageEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventTool {

    public static void addCommonEvent(BDFWhiteboardEvent event, CommonTool commonTool, CommonData commonData, EventData eventData) {
        event.setCommonTool(commonTool);
        event.setCommonData(commonData);
        event.setEventData(eventData);
        Holder.worker.execute(event);
    }

    public static void addPageEvent(PageEvent event, PageTool pageTool, CommonData commonData, PageData pageData, EventData eventData) {
        event.setPageTool(pageTool);
        event.setCommonData(commonData);
        event.setPageData(pageData);
        event.setEventData(eventData);
        // Only local-user events are deduplicated, and the check uses the event's own equals.
        if (event.getEventData().isCurrentUser()) {
            if (event.equals(Holder.lastEvents.get(event.getUserId()))) {
                return;
            } else {
                Holder.lastEvents.put(event.getUserId(), event);
            }
        }
        Holder.worker.execute(event);
    }

    /**
     * The static fields are created when Holder is first touched, that is, on the first queued
     * event.
     */
    static class Holder {
        static ExecutorService worker = Executors.newSingleThreadExecutor();
        /**
         * Holds one entry per user id, and each entry is overwritten by that user's next distinct
         * event.
         */
        static Map<String, BDFWhiteboardEvent> lastEvents = new ConcurrentHashMap<>();
    }
}
