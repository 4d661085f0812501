/*
 * Touch event with code 17; it carries only the id and an x, y position.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 橡皮结束事件
 */
public class EraserEndEvent extends TouchEvent {
	public EraserEndEvent() {
	}

	public EraserEndEvent(String id, float x, float y) {
		super(id, x, y);
	}

	@Override
	public short getCode() {
		return 17;
	}
}
