/*
 * Deactivation event with code 98 that calls onShowWatcher with false on the page tool before
 * clearing the record type and current record.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 移动页面取消激活事件
 */
public class PageMoveInactiveEvent extends InactiveEvent {
	public PageMoveInactiveEvent() {
	}

	public PageMoveInactiveEvent(String id) {
		super(id);
	}

	@Override
	public short getCode() {
		return 98;
	}

	@Override
	protected void preChangeEventData() {
		getPageTool().onShowWatcher(false);
		super.preChangeEventData();
	}
}
