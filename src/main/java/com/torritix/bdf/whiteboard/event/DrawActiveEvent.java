/*
 * Activation event with code 21, which ActiveEvent maps to record type 2.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 画笔激活事件
 */
public class DrawActiveEvent extends ActiveEvent {
	public DrawActiveEvent() {
	}

	public DrawActiveEvent(String id) {
		super(id);
	}

	@Override
	public short getCode() {
		return 21;
	}
}
