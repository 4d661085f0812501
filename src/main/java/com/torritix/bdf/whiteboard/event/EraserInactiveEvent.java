/*
 * Deactivation event with code 18; InactiveEvent clears the record type and current record.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 橡皮取消激活事件
 */
public class EraserInactiveEvent extends InactiveEvent {
	public EraserInactiveEvent() {
	}

	public EraserInactiveEvent(String id) {
		super(id);
	}

	@Override
	public short getCode() {
		return 18;
	}
}
