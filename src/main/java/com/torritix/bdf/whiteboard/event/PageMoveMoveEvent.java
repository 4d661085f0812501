/*
 * Touch event with code 94 that drags the page. For the current user it drops tiny moves and holds
 * the point at the page edges; then, for any user, it sets the current point, sends, acts and
 * saves the point as the previous one, in that order.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 移动页面移动事件
 */
public class PageMoveMoveEvent extends TouchEvent {
	public PageMoveMoveEvent() {
	}

	public PageMoveMoveEvent(String id, float x, float y) {
		super(id, x, y);
	}

	@Override
	public short getCode() {
		return 94;
	}

	@Override
	public void doEvent() {// 这里需要重载，处理位置没有变化的情况
		if (getEventData().isCurrentUser()) {// 如果是本地用户需要判断是否已经拖到边缘，如果已经拖到边缘需要重新设置x或y位置
			// A move under one unit on both axes is dropped, e.g. current (10, 10) to (10.5, 9.6).
			if (Math.abs(getEventData().getCurX1() - getX()) < 1.0f
					&& Math.abs(getEventData().getCurY1() - getY()) < 1.0f) {
				return;
			}
			// The new offset is the current offset plus the drag delta, e.g. left 50, current x
			// 100 and new x 80 give 70.
			float tmpLeft = getPageData().getCoordinate().standardLeft()
					+ getEventData().getCurX1() - getX();
			float tmpTop = getPageData().getCoordinate().standardTop()
					+ getEventData().getCurY1() - getY();
			// The move is dropped when both axes would reach the lower bound together, or the
			// upper bound together.
			if ((tmpLeft <= 0 && tmpTop <= 0)
					|| (tmpLeft >= getPageData().getCoordinate().maxLeft() && tmpTop >= getPageData()
							.getCoordinate().maxTop())) {
				return;
			}
			// An axis that is out of range keeps its current coordinate, so only the other axis
			// moves.
			if (tmpLeft <= 0
					|| tmpLeft >= getPageData().getCoordinate().maxLeft()) {
				setX(getEventData().getCurX1());
			}
			if (tmpTop <= 0
					|| tmpTop >= getPageData().getCoordinate().maxTop()) {
				setY(getEventData().getCurY1());
			}
		}
		preChangeEventData();
		sendEvent();
		doAction();
		postChangeEventData();
	}

	@Override
	protected void preChangeEventData() {
		getEventData().setCurX1(getX());
		getEventData().setCurY1(getY());
	}

	@Override
	protected void postChangeEventData() {
		getEventData().setPreX1(getEventData().getCurX1());
		getEventData().setPreY1(getEventData().getCurY1());
	}
}
