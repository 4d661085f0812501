/*
 * Start event with code 92 that takes a record id and a start point and adds no data of its own.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 移动页面开始事件
 */
public class PageMoveStartEvent extends StartEvent {
	public PageMoveStartEvent() {
	}

	public PageMoveStartEvent(String id, String recordId, float x, float y) {
		super(id, recordId, x, y);
	}

	@Override
	public short getCode() {
		return 92;
	}
}
