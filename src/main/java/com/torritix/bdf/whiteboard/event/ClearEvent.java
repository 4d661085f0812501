/*
 * Page event with the EVENT_CLEAR code; it adds no data or behavior of its own.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 清除事件
 */
public class ClearEvent extends PageEvent {
	public ClearEvent() {
	}

	public ClearEvent(String id) {
		super(id);
	}

	@Override
	public short getCode() {
		return EVENT_CLEAR;
	}

}
