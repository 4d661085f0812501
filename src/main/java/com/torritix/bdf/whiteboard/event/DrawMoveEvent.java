/*
 * Touch event with code 24 that is skipped when its point exactly equals the previous point stored
 * in the shared event data.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 画笔移动事件
 */
public class DrawMoveEvent extends TouchEvent {
	public DrawMoveEvent() {
	}

	public DrawMoveEvent(String id, float x, float y) {
		super(id, x, y);
	}

	@Override
	public short getCode() {
		return 24;
	}

	@Override
	public void doEvent() {// 这里需要重载，处理画笔位置没有变化的情况
		if (getEventData().getPreX1() != getX()
				|| getEventData().getPreY1() != getY()) {
			super.doEvent();
		}
	}
}
