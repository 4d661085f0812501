/*
 * Activation event with code 71, which ActiveEvent maps to record type 7.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 照片激活事件
 */
public class PhotoActiveEvent extends ActiveEvent {
	public PhotoActiveEvent() {
	}

	public PhotoActiveEvent(String id) {
		super(id);
	}

	@Override
	public short getCode() {
		return 71;
	}
}
