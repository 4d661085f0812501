package com.torritix.bdf.whiteboard.event;

import com.torritix.bdf.whiteboard.BDFWhiteboardEvent;

/**
 * 坐标协调事件
 * Carries the master's canvas size in dp. Not a page event, so it runs through CommonTool.
 */
public class CoordinationEvent extends BDFWhiteboardEvent {
	private int width;

	private int height;

	public CoordinationEvent() {
	}

	public CoordinationEvent(String id, int width, int height) {
		super(id);
		this.width = width;
		this.height = height;
	}

	@Override
	public short getCode() {
		return EVENT_COORDINATION;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
