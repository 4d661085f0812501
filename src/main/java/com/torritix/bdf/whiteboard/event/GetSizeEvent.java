/*
 * Event with code EVENT_GET_SIZE that does nothing without event data; the current user's instance
 * is sent through the common tool, while another user's instance runs doAction instead.
 */
package com.torritix.bdf.whiteboard.event;

import com.torritix.bdf.whiteboard.BDFWhiteboardEvent;

public class GetSizeEvent extends BDFWhiteboardEvent {

	public GetSizeEvent() {
	}

	public GetSizeEvent(String id) {
		super(id);
	}

	@Override
	public void doEvent() {
		if (getEventData() != null) {
			if (getEventData().isCurrentUser()) {
				getCommonTool().sendEvent(this);
			} else {
				doAction();
			}
		}
	}

	@Override
	public short getCode() {
		return EVENT_GET_SIZE;
	}

}
