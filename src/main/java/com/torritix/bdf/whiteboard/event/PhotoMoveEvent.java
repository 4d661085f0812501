/*
 * Photo touch event with code 74; for the current user an unchanged point is skipped, while
 * another user's event always runs, even without movement.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 照片移动事件
 */
public class PhotoMoveEvent extends PhotoTouchEvent {
	public PhotoMoveEvent() {
	}

	public PhotoMoveEvent(String id, float x, float y) {
		super(id, x, y);
	}

	@Override
	public short getCode() {
		return 74;
	}

	@Override
	public void doEvent() {// 这里需要重载，处理照片位置没有变化的情况
		if (getEventData().isCurrentUser()
				&& getEventData().getPreX1() == getX()
				&& getEventData().getPreY1() == getY()) {
			return;
		} else {
			super.doEvent();
		}
	}
}
