/*
 * Deactivation event with code 88; InactiveEvent clears the record type and current record.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 镭射笔取消激活事件
 */
public class LaserInactiveEvent extends InactiveEvent {
	public LaserInactiveEvent() {
	}

	public LaserInactiveEvent(String id) {
		super(id);
	}

	@Override
	public short getCode() {
		return 88;
	}
}
