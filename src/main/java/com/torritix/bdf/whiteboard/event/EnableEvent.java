/*
 * Event with code EVENT_ENABLE that extends BDFWhiteboardEvent directly rather than PageEvent, so
 * it needs no page data or page tool; it carries one flag, true to enable.
 */
package com.torritix.bdf.whiteboard.event;

import com.torritix.bdf.whiteboard.BDFWhiteboardEvent;

/**
 * 启用或禁用白板操作
 *
 */
public class EnableEvent extends BDFWhiteboardEvent {
	private boolean enable;

	public EnableEvent() {
	}

	public EnableEvent(String id, boolean enable) {
		super(id);
		this.enable = enable;
	}

	@Override
	public short getCode() {
		return EVENT_ENABLE;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
