/*
 * Activation event with code 91 that, after the usual record type reset, calls the page tool's
 * onShowWatcher with true.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 移动页面激活事件
 */
public class PageMoveActiveEvent extends ActiveEvent {
	public PageMoveActiveEvent() {
	}

	public PageMoveActiveEvent(String id) {
		super(id);
	}

	@Override
	public short getCode() {
		return 91;
	}

	@Override
	protected void preChangeEventData() {
		super.preChangeEventData();
		getPageTool().onShowWatcher(true);
	}
}
