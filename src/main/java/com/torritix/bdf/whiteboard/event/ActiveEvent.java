/*
 * Base for activation events: before the shared event data changes, it sets the record type
 * derived from the event code and clears the current record.
 */
package com.torritix.bdf.whiteboard.event;

import com.torritix.bdf.whiteboard.RecordType;

/**
 * 激活动作事件，在该事件下判断用户可以进行的操作，并设置相关参数。
 */
public abstract class ActiveEvent extends PageEvent {
	public ActiveEvent() {
	}

	public ActiveEvent(String id) {
		super(id);
	}

	@Override
	protected void preChangeEventData() {
		// Integer division drops the units digit, so code 21 gives 2 for RecordType.valueOf.
		RecordType type = RecordType.valueOf(getCode() / 10);
		getEventData().setRecordType(type);
		getEventData().setCurRecord(null);
	}

	@Override
	protected void postChangeEventData() {
	}
}
