/*
 * Start event with code 82 that takes a record id and a start point and adds no data of its own.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 镭射笔开始事件
 */
public class LaserStartEvent extends StartEvent {
	public LaserStartEvent() {
	}

	public LaserStartEvent(String id, String recordId, float x, float y) {
		super(id, recordId, x, y);
	}

	@Override
	public short getCode() {
		return 82;
	}
}
