/*
 * Deactivation event with code 28; InactiveEvent clears the record type and current record.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 画笔取消激活事件
 */
public class DrawInactiveEvent extends InactiveEvent {
	public DrawInactiveEvent() {
	}

	public DrawInactiveEvent(String id) {
		super(id);
	}

	@Override
	public short getCode() {
		return 28;
	}
}
