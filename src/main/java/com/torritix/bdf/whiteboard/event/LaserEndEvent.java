/*
 * Touch event with code 87; it carries only the id and an x, y position.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 镭射笔结束事件
 */
public class LaserEndEvent extends TouchEvent {
	public LaserEndEvent() {
	}

	public LaserEndEvent(String id, float x, float y) {
		super(id, x, y);
	}

	@Override
	public short getCode() {
		return 87;
	}
}
