/*
 * Activation event with code 81, which ActiveEvent maps to record type 8.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 镭射笔激活事件
 */
public class LaserActiveEvent extends ActiveEvent {
	public LaserActiveEvent() {
	}

	public LaserActiveEvent(String id) {
		super(id);
	}

	@Override
	public short getCode() {
		return 81;
	}
}
