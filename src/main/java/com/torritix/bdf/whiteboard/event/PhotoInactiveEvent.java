/*
 * Deactivation event with code 78; InactiveEvent clears the record type and current record.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 照片取消激活事件
 */
public class PhotoInactiveEvent extends InactiveEvent {
	public PhotoInactiveEvent() {
	}

	public PhotoInactiveEvent(String id) {
		super(id);
	}

	@Override
	public short getCode() {
		return 78;
	}
}
