/*
 * Touch event with code 97; it carries only the id and an x, y position.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 移动页面结束事件
 */
public class PageMoveEndEvent extends TouchEvent {
	public PageMoveEndEvent() {
	}

	public PageMoveEndEvent(String id, float x, float y) {
		super(id, x, y);
	}

	@Override
	public short getCode() {
		return 97;
	}
}
