/*
 * Base class for whiteboard events, each identified by a short code from getCode. run() does
 * nothing until commonTool, commonData and eventData are all set; it then calls doEvent. doEvent
 * sends the event if eventData reports the current user, then calls preChangeEventData, lets
 * commonTool carry out the action, and calls postChangeEventData. Subclasses supply the code and
 * may override the two hooks around the action.
 */
package com.torritix.bdf.whiteboard;

import com.torritix.bdf.whiteboard.data.CommonData;
import com.torritix.bdf.whiteboard.data.EventData;
import com.torritix.bdf.whiteboard.tool.CommonTool;

public abstract class BDFWhiteboardEvent implements Runnable {
    
    /**
     * ACTION_* values 1–8 are phases within one gesture, while EVENT_* values are event kinds
     * spaced by 10.
     */
    public static final short ACTION_ACTIVE = 1;
    
    public static final short ACTION_START = 2;
    
    public static final short ACTION_SCALE_START = 3;
    
    public static final short ACTION_MOVE = 4;
    
    public static final short ACTION_SCALE = 5;
    
    public static final short ACTION_SCALE_END = 6;
    
    public static final short ACTION_END = 7;
    
    public static final short ACTION_INACTIVE = 8;

    public static final short EVENT_ERASER = 10;

    public static final short EVENT_DRAW = 20;

    public static final short EVENT_LINE = 30;

    public static final short EVENT_CIRCLE = 40;

    public static final short EVENT_RECTANGLE = 50;

    public static final short EVENT_TEXT = 60;
    
    public static final short EVENT_PHOTO = 70;

    public static final short EVENT_LASER = 80;

    public static final short EVENT_PAGE_MOVE = 90;

    public static final short EVENT_CLEAR = 100;

    public static final short EVENT_ENABLE = 110;

    public static final short EVENT_UNDO = 120;

    public static final short EVENT_REDO = 130;

    public static final short EVENT_ADD_PHOTO = 140;

    public static final short EVENT_DELETE_PHOTO = 150;

    public static final short EVENT_GET_SIZE = 160;

    public static final short EVENT_COORDINATION = 170;

    public static final short EVENT_GET_DB = 180;

    public static final short EVENT_SET_DB = 190;
    
    private String userId;
    
    private CommonTool commonTool;
    
    private EventData eventData;
    
    private CommonData commonData;
    
    public BDFWhiteboardEvent() {
    	
    }
    
    public BDFWhiteboardEvent(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    public CommonTool getCommonTool() {
        return commonTool;
    }

    public void setCommonTool(CommonTool commonTool) {
        this.commonTool = commonTool;
    }

    public EventData getEventData() {
        return eventData;
    }

    public void setEventData(EventData eventData) {
        this.eventData = eventData;
    }

    public CommonData getCommonData() {
        return commonData;
    }

    public void setCommonData(CommonData commonData) {
        this.commonData = commonData;
    }

    /**
     * Returns one of the EVENT_* codes for the concrete subclass.
     */
    public abstract short getCode();
    
    @Override
    public void run() {
    	// Any missing collaborator makes the run a silent no-op rather than an exception.
    	if (commonTool == null || commonData == null || eventData == null) {
    		return;
    	}

        this.doEvent();
    }

    protected void sendEvent() {
        // Sends only when all three collaborators are set and eventData says it belongs to the
        // current user.
        if (commonTool != null && commonData != null && eventData != null) {
            if (eventData.isCurrentUser()) {
                this.commonTool.sendEvent(this);
            }
        }
    }

    protected void doAction() {
    	this.commonTool.doAction(this, this.eventData);
    }
    
    /**
     * Unlike run(), this does no null checks, so doAction needs commonTool to be set.
     */
    public void doEvent() {
        this.sendEvent();

        this.preChangeEventData();

        this.doAction();

        this.postChangeEventData();
    }

    /**
     * The pre and post hooks are empty by default.
     */
    protected void preChangeEventData() {
        
    }

    protected void postChangeEventData() {
        
    }
}
