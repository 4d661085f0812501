/*
 * Activation event with code 11, which ActiveEvent maps to record type 1.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 橡皮激活事件
 */
public class EraserActiveEvent extends ActiveEvent {
	public EraserActiveEvent() {
	}

	public EraserActiveEvent(String id) {
		super(id);
	}

	@Override
	public short getCode() {
		return 11;
	}
}
