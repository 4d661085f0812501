/*
 * Base for deactivation events: before the shared event data changes, it clears both the record
 * type and the current record, and afterward it does nothing.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 取消激活事件，在该事件下清除激活状态
 */
public abstract class InactiveEvent extends PageEvent {
	public InactiveEvent() {
	}

	public InactiveEvent(String id) {
		super(id);
	}

	@Override
	protected void preChangeEventData() {
		getEventData().setRecordType(null);
		getEventData().setCurRecord(null);
	}

	@Override
	protected void postChangeEventData() {
	}
}
