/*
 * Touch event with code 27; it carries only the id and an x, y position.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 画笔结束事件
 */
public class DrawEndEvent extends TouchEvent {
	public DrawEndEvent() {
	}

	public DrawEndEvent(String id, float x, float y) {
		super(id, x, y);
	}

	@Override
	public short getCode() {
		return 27;
	}
}
